/*
 * Hides the concrete YouTube player type behind MediaController, so callers depend only on that
 * type.
 */
package com.belvilio.kai.ui.utils;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubePlayer;

import app.content.YouTubeVideoPlayer;
import app.image.MediaController;

//Factory for creating the YouTube video player
public class YouTubePlayerFactory {
    /**
     * Each call builds a new YouTubeVideoPlayer and passes every argument through unchanged.
     */
    public static MediaController createPlayer(Context context, int viewResId, FrameLayout parentView, YouTubePlayer.PlayerStateChangeListener stateChangeListener, YouTubePlayer.OnInitializedListener initializedListener, YouTubePlayer.PlaybackEventListener playbackEventListener) {
            return new YouTubeVideoPlayer(context, viewResId , parentView, stateChangeListener,  initializedListener, playbackEventListener);
    }

}
