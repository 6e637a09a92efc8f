/*
 * Replaces Robolectric's WebView restoreState so that a null saved state returns null instead of
 * throwing. Any non-null state is passed on to ShadowWebView unchanged.
 */
package com.belvilio.kai;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView as the device's: restoring from no saved state (a screen's first creation)
 * restores nothing instead of throwing. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowDeviceWebView extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        // A null inState means there is nothing to restore. Returning null here is what the
        // platform returns when restoring fails.
        return inState == null ? null : super.restoreState(inState);
    }
}
