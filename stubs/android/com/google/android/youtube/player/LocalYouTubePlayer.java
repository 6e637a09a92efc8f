// Stands in for the player behind the YouTube Android Player API: keeps the playback state it is given.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A player without a video stream: it keeps the video, position and play state set on it, moves the
 * position on while playing, and calls its listeners on the main thread after each change, as a
 * player does. The length of a video is not known to it, so getDurationMillis gives 0.
 */
class LocalYouTubePlayer implements YouTubePlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private int positionMillis;
    private long playingSince = -1;

    @Override
    public void setFullscreenControlFlags(int flags) {
    }

    /**
     * Does nothing here; the real player switches into or out of fullscreen.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    /**
     * Ignored here; on the real player the style sets its controls, CHROMELESS showing none.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    /**
     * Also ignored; the real player shows or hides its fullscreen button.
     */
    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void loadVideo(String videoId, int timeMillis) {
        this.videoId = videoId;
        positionMillis = timeMillis;
        playingSince = -1;
        handler.post(() -> {
            if (stateListener != null) stateListener.onLoading();
            if (videoId == null || videoId.isEmpty()) {
                if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                return;
            }
            // Loading ends in playing unless the listener paused it meanwhile.
            playingSince = SystemClock.uptimeMillis();
            if (stateListener != null) stateListener.onLoaded(videoId);
            if (isPlaying()) {
                if (stateListener != null) stateListener.onVideoStarted();
                if (playbackListener != null) playbackListener.onPlaying();
            }
        });
    }

    @Override
    public void play() {
        if (videoId == null || isPlaying()) return;
        playingSince = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onPlaying();
        });
    }

    @Override
    public void pause() {
        if (!isPlaying()) return;
        positionMillis = getCurrentTimeMillis();
        playingSince = -1;
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onPaused();
        });
    }

    @Override
    public boolean isPlaying() {
        return playingSince >= 0;
    }

    @Override
    public void seekToMillis(int millis) {
        positionMillis = millis;
        if (isPlaying()) playingSince = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onSeekTo(millis);
        });
    }

    @Override
    public int getCurrentTimeMillis() {
        return isPlaying() ? positionMillis + (int) (SystemClock.uptimeMillis() - playingSince) : positionMillis;
    }

    @Override
    public int getDurationMillis() {
        return 0;
    }

    @Override
    public void release() {
        playingSince = -1;
        stateListener = null;
        playbackListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }
}
