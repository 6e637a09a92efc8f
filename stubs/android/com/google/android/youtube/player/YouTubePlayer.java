// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayer.
package com.google.android.youtube.player;

/** Controls the playback of one video. */
public interface YouTubePlayer {

    void setFullscreenControlFlags(int flags);

    void setFullscreen(boolean fullscreen);

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    /** Loads the video and plays it from timeMillis. */
    void loadVideo(String videoId, int timeMillis);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void release();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    /**
     * The real enum has many more reasons, such as NETWORK_ERROR and EMBEDDING_DISABLED; this stub
     * reports only NOT_PLAYABLE.
     */
    enum ErrorReason { NOT_PLAYABLE }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
