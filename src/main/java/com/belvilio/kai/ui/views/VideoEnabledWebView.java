/*
 * WebView subclass adding nothing; with only the Context constructor it can be created in code,
 * not inflated from a layout.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view whose page video can go full screen through FullscreenChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
