/*
 * Plays one video content item through the YouTube Android Player API, hosted in a child player
 * fragment, on top of the shared VideoContentBase flow. onCreateView picks the layout,
 * onViewCreated wires the views, and onViewReady pauses the Unity side and calls restorePlayer,
 * which creates and initializes the player fragment. When the player arrives in
 * onInitializationSuccess, its state and playback listeners drive the base class: a pause stores
 * the seek position, the first play switches to full screen, and the end of the video resets to
 * zero and shrinks the player. While tracking is true, timeUpdater calls adjustPlaybackTiming once
 * a second through handler, and seeks, pauses and lifecycle callbacks stop or restart it. The exit
 * animation releases the player, removes the child fragment and resumes Unity.
 */
package video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.content.NavigationWrapper;
import app.log.Logger;
import app.tts.TtsSpeaker;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;

public class NativeVideoFragment extends VideoContentBase {
    public static final int DEFAULT_VALUE = 0;
    private Logger log = Logger.forClass(YouTubePlayerFragment.class);
    private YouTubePlayerSupportFragmentX playerFragment;
    private YouTubePlayer player;
    private View rootView;
    private View timeUpOverlay;
    /**
     * Schedules timeUpdater; Handler() with no Looper argument binds to the Looper of the thread
     * that constructs it.
     */
    private Handler handler = new Handler();
    /**
     * True while a timeUpdater run is queued or repeating; onPlaying checks it so that it does not
     * start a second loop beside the first.
     */
    private boolean tracking = false;
    /**
     * Calls adjustPlaybackTiming and then re-posts itself after 1000 ms, so it repeats once a
     * second until removeCallbacks. If adjustPlaybackTiming throws, the re-post is skipped and the
     * loop ends until onSeekTo or onVideoStarted posts it again.
     */
    private Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                adjustPlaybackTiming();
                handler.postDelayed(timeUpdater, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set when initialization in restorePlayer throws; onResume then retries initializePlayer once
     * and clears it.
     */
    private boolean pendingInit = false;
    /**
     * Kept from onViewCreated when non-null. In initializePlayer it chooses between reusing the
     * "playerFrag" child (non-null) and committing a new one (null).
     */
    Bundle savedState = null;
    private View fragmentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId;
        // The related-videos layout is used only when related videos should be shown and the
        // content is not restricted; in every other case the parental layout is used.
        if (shouldShowRelatedVideos() && !getVideoContent().isRestricted()) {
            layoutId = R.layout.youtube_fragment;
        } else {
            log.debug("PARENTAL", "showing parental layout");
            layoutId = R.layout.youtube_fragment_parental;
        }

        // Kept for later lookups of container and related_videos_container. attachToRoot is false
        // because the fragment manager attaches the view.
        fragmentView = inflater.inflate(layoutId, container, false);
        return fragmentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (playerFragment != null) {
            // Forwarded so that the embedded player fragment also sees rotations and other
            // configuration changes.
            playerFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onError() {
        makePlayerSmall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("YTPLAYER", "OnDestroy");

        // Resumes the Unity player, which onViewReady paused.
        GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerResume();
    }

    @Override
    public void onSeeking() {
        if (handler != null) {
            // Stops the timing loop during a user seek; the player's onSeekTo callback restarts
            // it.
            handler.removeCallbacks(timeUpdater);
            tracking = false;
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        try {
            // Stops the timing loop while the fragment is paused. If this throws, the player
            // reference is dropped, so every method that checks player becomes a no-op.
            handler.removeCallbacks(timeUpdater);
            tracking = false;
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
            log.debug("PLAY", "onPause video player exception null");

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries an initialization that failed in restorePlayer, now that the fragment is
        // resumed.
        if (pendingInit) {

            initializePlayer();
            pendingInit = false;
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            restorePlayer();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored so that initializePlayer reuses the player fragment the fragment manager
        // recreated, rather than committing a second one.
        if (savedInstanceState != null) {
            this.savedState = savedInstanceState;
        }

        GameConvoScreen.getInstance().hideAllTexts();

        view.bringToFront();

        rootView = view.findViewById(R.id.root);

        // Playback timing starts from the moment the view is created, not from when the video
        // starts.
        setDurationStartTime(System.currentTimeMillis());

        timeUpOverlay = view.findViewById(R.id.time_up_overlay_container);
        // Hidden until hidePlayer shows it at the end.
        timeUpOverlay.setVisibility(View.GONE);

        setParentModeDisableButton(view);

        setUnsafeBtnView(view);

        initializeUi(view);
        // From here on, timeUpdater runs on this handler, and the onSeeking and onPause callbacks
        // remove it from this one.
        handler = new Handler();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        TtsSpeaker.getInstance().stop();

        initializeWithContent();

        restorePlayer();

        // Unity stays paused while the video is on screen; onDestroy and the exit animation resume
        // it.
        GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerPause();

        log.debug("OVR", "will pause unity");
    }

    @Override
    public void restorePlayer() {
        if (shouldShowRelatedVideos()) {
            // Related videos are set up again on every restore; fragmentView must already be
            // inflated.
            View rootView = fragmentView.findViewById(R.id.related_videos_container);
            initializeRelatedVideos(rootView);
        }

        try {
            // A player is created only when none exists, so repeated restorePlayer calls reuse the
            // current one.
            if (playerFragment == null) {
                initializePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, onResume retries the initialization and the player is shrunk in the
            // meantime.
            pendingInit = true;

            makePlayerSmall();
        }
    }

    @Override
    public void onVerificationSuccess() {
        super.onVerificationSuccess();
    }

    private void initializePlayer() {
        // With saved state, the child fragment recreated under the "playerFrag" tag is reused; if
        // the lookup returns null, the next step creates a new one.
        if (fragmentView != null &&
                fragmentView.findViewById(R.id.container) != null &&
                getFragmentManager() != null && savedState != null) {
            playerFragment = (YouTubePlayerSupportFragmentX) getFragmentManager().findFragmentByTag("playerFrag");
        }

        if (playerFragment == null) {
            playerFragment = YouTubePlayerSupportFragmentX.newInstance();
        }

        // initialize is asynchronous; the listener below receives either the player or the
        // failure.
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener()
        {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider arg0,
                                                YouTubeInitializationResult ytError)
            {
                String error = ytError.toString();
                // The callback can arrive after the fragment is detached, so the player is shrunk
                // only while it is attached; the toast shows the error's text.
                if (isAdded()) {
                    makePlayerSmall();
                }

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onInitializationSuccess(
                    YouTubePlayer.Provider provider,
                    YouTubePlayer newPlayer, boolean wasRestored)
            {
                // Every player gets its listeners, a restored one too, since it is a new object;
                // only a fresh player loads the video, and a restored one keeps its state and
                // restarts the timing loop.
                log.debug("PLAY", "ASSIGNING VIDEO PLAYER");

                player = newPlayer;

                player.setFullscreenControlFlags(10);
                player.setFullscreen(false);

                // CHROMELESS shows no YouTube controls, so the app's own UI drives playback.
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason arg0) {
                        makePlayerSmall();

                    }

                    @Override
                    public void onLoaded(String arg0) {
                        // loadVideo starts playback on its own, so when willPlay is false the
                        // video is paused as soon as it loads.
                        if (!willPlay()) {
                            try {
                                player.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onVideoEnded() {
                        // At the end, the end time is set to the full duration and the position
                        // returns to 0 (seekTo(0)), so the next play starts from the beginning.
                        setIsFinishing(true);
                        setDurationEndTime(getVideoContent().getTotalDuration());
                        player.pause();
                        setSeekTime(0);
                        seekTo((int) getSeekTime());
                        makePlayerSmall();

                    }

                    @Override
                    public void onVideoStarted() {
                        log.debug("ASD", "onVideoStarted");

                        // The player is shown and tracking restarted only when this fragment's
                        // screen is the current one. The remove before post leaves a single queued
                        // run.
                        if (NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
                            getPlayerContainer().show();
                            handler.removeCallbacks(timeUpdater);
                            handler.post(timeUpdater);
                            tracking = true;
                        }
                    }
                });

                player.setShowFullscreenButton(false);
                if (!wasRestored) {
                    // A fresh player starts at the stored position, truncated to int milliseconds;
                    // for example, a seek time of 90000 gives loadVideo(id, 90000).
                    player.loadVideo(getVideoContent().getContentId(), (int) getSeekTime());
                }

                player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                    @Override
                    public void onBuffering(boolean arg0) {

                    }

                    @Override
                    public void onPaused() {
                        // The position is recorded on pause so that resume() can seek back to it.
                        setStatePaused();

                        if (player != null) {
                            setSeekTime(player.getCurrentTimeMillis());
                        }
                    }

                    @Override
                    public void onPlaying() {
                        setStatePlaying();

                        // Runs only on the first play: the texts are hidden, the player goes full
                        // screen, and the flag stops later plays from repeating this.
                        if (!videoStartedOnce()) {
                            GameConvoScreen.getInstance().hideAllTexts();
                            makePlayerFullScreen();

                            setVideoStartedOnce(true);
                        }
                        // The timing loop is started only when it is not already running.
                        if (!tracking) {
                            handler.post(timeUpdater);
                            tracking = true;
                        }
                    }

                    @Override
                    public void onSeekTo(int arg0) {
                        // Restarting after any seek keeps exactly one loop, which onSeeking had
                        // stopped.
                        handler.removeCallbacks(timeUpdater);
                        handler.post(timeUpdater);
                        tracking = true;

                    }

                    @Override
                    public void onStopped() {
                        log.debug("YTPLAYER", "onSTOPPED :: ");

                    }
                });
                if (wasRestored) {
                    log.debug("YTP", "on Restored");

                    // A restored player keeps playing its state, so only the timing loop needs
                    // restarting.
                    handler.post(timeUpdater);
                    tracking = true;
                }

                // Runs for fresh and restored players alike: it seeks to the stored time and plays
                // if willPlay allows it.
                resume();

            }
        });

        // Without saved state, the new player fragment is placed in container under the
        // "playerFrag" tag, which the reuse branch above looks up after recreation; commit()
        // applies it asynchronously.
        if (fragmentView != null &&
                fragmentView.findViewById(R.id.container) != null &&
                getFragmentManager() != null && savedState == null) {

            getFragmentManager().beginTransaction()
                    .replace(R.id.container, playerFragment, "playerFrag")
                    .commit();
        }
    }

    public void removePlayerFragment() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .remove(playerFragment)
                    .commit();
        }
    }

    @Override
    public void setPlayerFullScreen() {
        if (player != null) {
            // Going full screen also starts playback when the video is stopped and willPlay allows
            // it.
            player.setFullscreen(true);
            if (!player.isPlaying() && willPlay()) {
                player.play();
            }
        }
    }

    @Override
    public void setPlayerSmallScreen() {
        if (player != null) {
            player.setFullscreen(false);
        }
    }

    @Override
    public void play() {

        try {
            GameConvoScreen.getInstance().hideAllTexts();
            // A no-op before initialization succeeds and after the exit animation releases the
            // player.
            if (player != null) {
                player.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void playNew() {

        try {
            if (player != null) {
                // Replaces whatever is loaded with the current content, starting at the stored
                // seek time.
                player.loadVideo(getVideoContent().getContentId(), (int) getSeekTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            GameConvoScreen.getInstance().hideAllTexts();

            if (player != null) {
                log.debug("TUP", "seek : " + getSeekTime());
                // Seeks first, so playback continues from the position saved in onPaused or reset
                // in onVideoEnded.
                player.seekToMillis((int) getSeekTime());
                if (willPlay()) {
                    player.play();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void seekTo(long millis) {
        try {
            if (player != null) {
                player.seekToMillis((int) millis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPlayerHeight() {
        if (playerFragment != null && playerFragment.getView() != null) {
            // Reads the declared layout height, which is a negative constant when the layout uses
            // MATCH_PARENT or WRAP_CONTENT; returns 0 when there is no view.
            return playerFragment.getView().getLayoutParams().height;
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {

        // Any exception from the player is reported as not playing.
        boolean playing = false;
        try {
            if (player != null && player.isPlaying()) {
                playing = true;

            }
        } catch (Exception e) {

        }
        return playing;
    }

    @Override
    public void hidePlayer() {
        getPlayerContainer().setVisibility(View.GONE);
        // The overlay is shown fully opaque in place of the player container.
        timeUpOverlay.setVisibility(View.VISIBLE);
        timeUpOverlay.setAlpha(1.0f);
    }

    @Override
    public long getPlaybackDuration() {
        // 0 when there is no player or the call throws.
        long duration = 0;
        try {
            if (player != null) {
                duration = player.getDurationMillis();
            }
        } catch (Exception e) {

        }

        return duration;
    }

    @Override
    public long getCurrentPlaybackTime() {

        // Every path that has no player, or where the call throws, returns 0.
        try {
            if (player != null) {
                return player.getCurrentTimeMillis();

            } else {
                log.debug("PLAY", "videoPlayer null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        log.debug("PLAY", "returning 0");
        return 0;
    }

    @Override
    public void reinitializeRelatedVideos() {
        // Requires fragmentView, so it must run after onCreateView.
        View rootView = fragmentView.findViewById(R.id.related_videos_container);
        initializeRelatedVideos(rootView);
    }

    @Override
    public void onBeforeAnimationStart(boolean isAnimatingOut) {
        super.onBeforeAnimationStart(isAnimatingOut);

        // Only on exit: the state listener is cleared before release so that no callback reaches
        // the released player, and nulling player turns the other methods into no-ops.
        if (isAnimatingOut) {
            try {
                if (player != null) {
                    player.setPlayerStateChangeListener(null);
                    log.debug("PLAY", "before exit animation setting null");

                    player.release();
                    player = null;

                }

                removePlayerFragment();

                GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerResume();


                hidePlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
