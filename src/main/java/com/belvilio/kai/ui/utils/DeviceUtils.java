/*
 * Reads the app's own version name from PackageManager for request headers. Both a missing package
 * and a null version name become an empty string, so callers never get null.
 */
package com.belvilio.kai.ui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Values about the installed app that go into request headers.
 */
public class DeviceUtils {
    /**
     * The app's version name for the X-App-Version header; empty if the package lookup fails.
     */
    public static String getHeaderValue(Context context) {
        try {
            // Flag 0 asks for no extra package data, because only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
