// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeApiServiceUtil.
package com.google.android.youtube.player;

import android.content.Context;

/** The player service comes with the YouTube app. */
public class YouTubeApiServiceUtil {

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        // Presence only; the real check also tests version.
        return YouTubeIntents.isYouTubeInstalled(context)
                ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_MISSING;
    }
}
