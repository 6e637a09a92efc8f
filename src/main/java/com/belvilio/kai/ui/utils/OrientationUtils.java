/*
 * Tells whether an activity's current resource configuration is portrait; square or undefined
 * orientations count as not portrait.
 */
package com.belvilio.kai.ui.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class OrientationUtils {
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
