// Stands in for the Unity engine's com.unity3d.player.MultiWindowSupport.
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Multi-window helpers: a resizable window is allowed only in multi-window mode when the manifest's
 * "unity.allow-resizable-window" meta-data is true.
 */
public class MultiWindowSupport {

    private static boolean lastMultiWindowMode;

    public static boolean getAllowResizableWindow(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return activity.isInMultiWindowMode() && info.metaData != null
                    && info.metaData.getBoolean("unity.allow-resizable-window");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when multi-window mode has come on since the last saveMultiWindowMode. */
    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        return !lastMultiWindowMode && activity.isInMultiWindowMode();
    }

    public static void saveMultiWindowMode(Activity activity) {
        lastMultiWindowMode = activity.isInMultiWindowMode();
    }
}
