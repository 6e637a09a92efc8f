// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeIntents.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

/** Looks for the YouTube app on the device. */
public class YouTubeIntents {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static boolean isYouTubeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
