/*
 * Runs a video-watching screen whose player is supplied by subclasses through the abstract play,
 * pause, seek and timing methods, while this class builds the controls around it: the title bar,
 * favourite checkbox, seek bar, remaining-time label, close and play/pause buttons. Layout
 * switches between a small player with surrounding bars and a full-screen player, and is
 * recomputed from measured view heights. Moderation results reach the fragment in three ways:
 * view-model LiveData, Otto bus events and the unsafe-video receiver callback. Shared flags such
 * as finishing, unsafeVideoFound and willPlay steer those paths. Leaving through finish,
 * onDestroyView or onVideoClick reports watch position, watch time and favourites through
 * sendContentActivity.
 */
package video;

import app.screens.HudFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.account.ForgotPasswordFragment;
import app.screens.BaseScreenFragment;
import app.clock.ClockController;
import app.content.NavigationWrapper;
import app.events.ItemState;
import app.immersive.ImmersiveMode;
import app.log.Logger;
import app.prefs.ContentCache;
import app.ui.DebouncedClickListener;
import app.util.ScreenUtils;
import app.util.WatchTimer;
import app.viewmodels.ContentModerationViewModel2;
import ui.related.RelatedVideosFragment;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.events.ContentStatusEvent;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.receivers.KaiUnsafeVideoNotificationReceiver;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.utils.OrientationUtils;
import com.belvilio.kai.ui.views.YouTubeContainer;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public abstract class VideoContentBase extends BaseScreenFragment implements RelatedVideosFragment.OnVideoClickListener, ForgotPasswordFragment
        .OnRecoverListener, KaiUnsafeVideoNotificationReceiver.OnUnsafeVideoListener {
    private static String TAG = "VideoCotentBase";
    private TextView titleView2;
    private AppCompatCheckBox favCheckBox;
    private RelativeLayout rootLayout, topContainer, bottomContainer;
    private FrameLayout playerContainer, relatedVideosContainer;
    private LinearLayout titleBarStub;
    private SeekBar seekBar;
    private TextView remainingTimeView;
    private RelatedVideosFragment relatedVideosFragment;
    private WatchTimer watchTimeDuration;
    private AppCompatImageButton playPauseButton;
    private View rootView;
    private ContentModerationViewModel2 viewModel;
    private Logger log = Logger.forClass(VideoContentBase.class);
    /**
     * Measured pixel heights used by doLayout; relatedVideosHeight comes from a dimension
     * resource, not from measuring, and is reduced to 35 percent for parental, unrestricted
     * content.
     */
    private int rootHeight, topHeight, bottomHeight, relatedVideosHeight;
    /**
     * While true, sendContentActivity reports nothing; set when the current video is flagged and
     * cleared by initializeWithContent or resetFlags.
     */
    private boolean unsafeVideoFound = false;
    /**
     * Marks a deliberate exit: finish then leaves ContentCache not ready, and onDestroyView skips
     * its own report because finish already sent one.
     */
    private boolean finishing = false;
    private boolean videoStartedOnce = false;
    /**
     * A non-zero durationEndTime replaces the live player position as the reported play position
     * in sendContentActivity; initializeWithContent resets it to 0.
     */
    private long durationEndTime = 0L, durationStartTime = 0L;
    private boolean fullScreen = false;
    /**
     * initialLayoutDone makes the first global layout pass run doLayout once; willPlay is exposed
     * to subclasses and drops to false while a video waits for moderation.
     */
    private boolean initialLayoutDone = false, willPlay = true;
    private Content content;
    private boolean resuming = false;
    private boolean stoppedByPause = false;
    private ImmersiveMode playerHelper;
    /**
     * startTime is stamped when content is loaded and sent as the last-watched time; seekTime is
     * the resume position worked out by initializeWithContent.
     */
    private long startTime = 0L, seekTime = 0L;
    /**
     * Set when adding the related-videos fragment throws, so onResume can retry through
     * reinitializeRelatedVideos.
     */
    private boolean relatedVideosFailed = false;
    private Button unsafeButton;
    private AlertDialog safeConfirmationDialog;
    /**
     * Dragging pauses the player and releasing resumes it. adjustPlaybackTiming detaches this
     * listener while it moves the bar, so only user changes cause a seek.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            VideoContentBase.this.onSeeking();
            // Maps the 0-100 bar position onto the duration: progress 25 of a 200000 ms video
            // seeks to 50000.
            int seekTime = (int) ((progress * getPlaybackDuration()) / 100);
            seekTo(seekTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            play();
        }
    };

    /**
     * Registered with the bus in onViewCreated and unregistered in onDestroyView. A selected
     * ItemState lets the video play and marks the label as processed. Any other state hides the
     * player, restarts background music and starts the exit animation.
     */
    private Object busSubscriber = new Object() {
        @Subscribe
        public void onContentModerated(ItemState status) {
            log.debug("MODERATED", "event received:: " + status.isSelected() + " " + fullScreen);
            if (status.isSelected()) {
                willPlay = true;
                resume();
                viewModel.markProcessed(status.getLabel());
                // The unsafe button is shown only outside full screen, because full-screen layout
                // hides the bars.
                if (!fullScreen)
                    setUnsafeBtnVisibility(true);
            } else {
                hidePlayer();
                MusicPlayer.getInstance().play();
                GameConvoScreen.getInstance().showTimerIfNotVideo();
                finishing = true;
                getAnimationViewModel().prepareExitAnimation();
            }
        }
    };

    /**
     * Widens the tappable area of a small view by i pixels on each side through a TouchDelegate
     * set on its parent. The work is posted to run after layout, because getHitRect is empty
     * before the view is measured. Example: a 40x40 hit rect at (10,10) with i = 20 becomes
     * (-10,-10) to (70,70). A parent holds one delegate, so a later call for a sibling replaces
     * this one.
     */
    private void addTouchArea(final View view, final int i) {
        rootView.findViewById(R.id.top_container).post(new Runnable() {
            @Override
            public void run() {
                Rect localRect = new Rect();
                view.getHitRect(localRect);
                localRect.top -= i;
                localRect.bottom += i;
                localRect.left -= i;
                localRect.right += i;
                TouchDelegate touch = new TouchDelegate(localRect, view);
                // The delegate is set only when the parent is a View; otherwise nothing is
                // attached.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touch);
                }
            }
        });
    }




    /**
     * Chooses the title-bar layout for the current orientation. Any other orientation value
     * inflates nothing into the stub.
     */
    private void inflateTitleLayout() {
        if (getActivity() == null)
            return;
        switch (getActivity().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                inflateLayout(titleBarStub, R.layout.layout_video_title_land);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                inflateLayout(titleBarStub, R.layout.layout_video_title_portrait);
                break;
        }
    }

    /**
     * Runs from initializeUi and again after each configuration change, after the title layout is
     * reinflated, so it looks the views up again. The close handler disables the button first so a
     * second tap cannot start the exit twice. The favourite checkbox writes only the in-session
     * newFav value; getFavorite is compared with it later in sendContentActivity.
     */
    private void setupTopBar() {
        topContainer = rootView.findViewById(R.id.top_container);
        final AppCompatImageButton closeButton = rootView.findViewById(R.id.close_video);
        closeButton.setImageResource(R.drawable.ic_icons_back_white);
        if (getActivity() != null)
            addTouchArea(closeButton, getActivity().getResources().getInteger(R.integer.touchable_area_inc_val));
        closeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.setEnabled(false);
                MusicPlayer.getInstance().play();
                finishing = true;
                GameConvoScreen.getInstance().showTimerIfNotVideo();
                getAnimationViewModel().prepareExitAnimation();
            }
        }));
        titleView2 = rootView.findViewById(R.id.video_title);
        favCheckBox = rootView.findViewById(R.id.fav);
        favCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                content.setNewFav(isChecked);
            }
        });
        // Before the first layout pass this height is 0; doLayout reads it again when it runs.
        topHeight = topContainer.getHeight();
    }

    /**
     * The outcome returns asynchronously through the safe-status LiveData observed in
     * observeViewModel.
     */
    private void markContentSafe() {
        viewModel.moderateContent(content);
    }

    private void onFirstPause() {
        //Does nothing.
    }

    /**
     * The second argument sets the unsafe-video flag.
     */
    private void resetFlags(boolean stoppedByPause, boolean unsafeVideoFound, boolean finishing, boolean resuming) {
        // onVerificationSuccess passes false for all four flags, which also lets
        // sendContentActivity report again.
        this.stoppedByPause = stoppedByPause;
        this.unsafeVideoFound = unsafeVideoFound;
        this.finishing = finishing;
        this.resuming = resuming;
    }

    /**
     * Used after a configuration change to restore the title and the checkbox from content. It
     * uses newFav, so a toggle made earlier in the session survives the rebuild.
     */
    private void updateFavState() {
        titleView2.setText(content.getTitle());
        if (!content.isBlocked() && !content.isActivity() && !content.isRestricted()) {
            favCheckBox.setVisibility(View.VISIBLE);
            favCheckBox.setChecked(content.getNewFav());
        } else {
            favCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true pauses and false resumes. The onFirstPause hook fires only on the first pause since
     * stoppedByPause was last cleared.
     */
    private void setPausedState(boolean b) {
        if (b) {
            pause();
            if (!stoppedByPause) {
                stoppedByPause = true;
                onFirstPause();
            }
        } else
            resume();
    }


    /**
     * Each call adds a fresh pair of observers tied to this fragment's lifecycle. This is the only
     * place the fragment observes LiveData, so alerts arrive only after onViewReady or a state
     * restore. A moderation alert carries a content id and goes to onUnsafeVideoFound, which
     * ignores ids other than the current one.
     */
    protected void observeViewModel() {
        if (viewModel != null) {
            viewModel.getModerationAlert().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    onUnsafeVideoFound(s);
                }
            });

            viewModel.getSafeStatus().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean safeStatus) {
                    // A null status changes nothing. Otherwise the status is stored on content,
                    // and the unsafe button is shown exactly when the content is not safe.
                    if (safeStatus != null) {
                        if (safeStatus) {
                            content.setSafe(safeStatus);
                            setUnsafeBtnVisibility(false);
                        } else {
                            content.setSafe(safeStatus);
                            setUnsafeBtnVisibility(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Refreshes the remaining-time label and the seek bar from the player times, which the
     * division by 1000 treats as milliseconds. Example: duration 3725000 and position 0 give 3725
     * seconds, so 1 h, 2 min, 5 s and "01:02:05"; under an hour the hours are dropped, as in
     * "02:05". The UI work is posted to the UI thread, so callers on other threads are served.
     */
    public void adjustPlaybackTiming() {
        final int percent = (int) ((double) getCurrentPlaybackTime() / getPlaybackDuration() * 100);
        final int seconds = (int) ((getPlaybackDuration() - getCurrentPlaybackTime()) / 1000);

        // With a zero duration the default text is shown and the bar is left as it is, before any
        // value computed from the duration is used.
        if (getPlaybackDuration() == 0) {
            remainingTimeView.setText(getString(R.string.player_remaining_time_default_txt));
            return;
        }

        final int hours = seconds / 3600;
        final int minutes = (seconds - hours * 3600) / 60;
        final int seconds1 = seconds - hours * 3600 - minutes * 60;


        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hours > 0) {
                        remainingTimeView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds1));
                    } else {
                        remainingTimeView.setText(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds1));
                    }
                    // The listener is detached around setProgress. Otherwise onProgressChanged
                    // would seek the player to where it already is on every refresh.
                    seekBar.setOnSeekBarChangeListener(null);
                    seekBar.setProgress(percent);
                    seekBar.setOnSeekBarChangeListener(seekBarListener);
                }
            });
        }
    }

    /**
     * Sizes the player container from the measured heights. Portrait small: root - (top + bottom +
     * 1.4 * related), so 1800 - (150 + 200 + 420) = 1030 px, and the seek bar gets 55% of screen
     * width. Landscape small: root - top - bottom - 1.2 * related, so 1080 - 100 - 120 - 240 = 620
     * px. Full screen fills the root and hides the bars, the related list and both moderation
     * buttons. Any exception is printed and the layout stays as it was.
     */
    public void doLayout(boolean isFull) {
        RelativeLayout.LayoutParams containerLayoutParams;
        try {
            containerLayoutParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
            rootHeight = rootLayout.getHeight();
            topHeight = topContainer.getHeight();
            bottomHeight = bottomContainer.getHeight();
            log.debug("ORIENTATION", "rootHeight:: " + rootHeight + " topHeight:: " + topHeight + " bottomHeight:: " + bottomHeight);


            // A null activity falls into the landscape branch.
            if (getActivity() != null && OrientationUtils.isPortrait(getActivity())) {
                log.debug("ORIENTATION", "portrait, isFull : " + isFull);
                containerLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                if (isFull) {
                    containerLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    containerLayoutParams.topMargin = 0;
                    setPlayerFullScreen();
                } else {
                    ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
                    layoutParams.width = (int) (0.55 * getScreenSize()[0]);
                    seekBar.setLayoutParams(layoutParams);
                    containerLayoutParams.height = rootHeight - (topHeight + bottomHeight + (int) (relatedVideosHeight * 1.4));
                    setPlayerSmallScreen();
                }
            } else {
                if (isFull) {
                    containerLayoutParams.height = rootHeight;
                    containerLayoutParams.topMargin = 0;
                } else {
                    containerLayoutParams.height = rootHeight - topHeight - bottomHeight - (int) (relatedVideosHeight * 1.2);
                    ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.player_seek_bar_width);
                    seekBar.setLayoutParams(layoutParams);
                }
            }

            playerContainer.requestLayout();
            bottomContainer.requestLayout();

            if (isFull) {
                topContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                setParentModeDisableBtnVisibility(false);
                setUnsafeBtnVisibility(false);
                if (relatedVideosContainer != null) {
                    relatedVideosContainer.setVisibility(View.GONE);
                }
            } else {
                log.debug("ORIENTATION", "non fullscreen layout");
                topContainer.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                log.debug("PARENT_BUTTON", NavigationWrapper.getInstance().isParentalScreen() + " " + content.isInParentalMode() + " " + content.isRestricted());
                setParentModeDisableBtnVisibility(NavigationWrapper.getInstance().isParentalScreen() ||
                        content.isInParentalMode());
                // In small mode the unsafe button is shown again only when this content was
                // processed by moderation or is restricted; otherwise its visibility is left
                // untouched.
                if (viewModel.getProcessedIds().get(content.getContentId()) != null || content.isRestricted()) {
                    setUnsafeBtnVisibility(!content.isSafe());
                }
                if (relatedVideosContainer != null) {
                    relatedVideosContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the cache ready flag to the opposite of finishing, pauses, stops the watch timer and
     * reports. Callers set finishing first when the screen is closing for good.
     */
    public void finish() {
        log.info("isFinishing " + finishing);
        if (finishing)
            ContentCache.setReady(false);
        else
            ContentCache.setReady(true);
        pause();
        getWatchTimeDuration().stop();
        sendContentActivity(true);
    }

    public long getDurationEndTime() {
        return durationEndTime;
    }

    /**
     * The cast expects the layout's container view to be a YouTubeContainer; any other view type
     * throws ClassCastException.
     */
    public YouTubeContainer getPlayerContainer() {
        return (YouTubeContainer) playerContainer;
    }

    public int getPlayerHeight() {
        return 0;
    }

    @Override
    public String getScreenTag() {
        return "video_view";
    }

    public long getSeekTime() {
        return seekTime;
    }

    public Content getVideoContent() {
        return content;
    }

    public WatchTimer getWatchTimeDuration() {
        return watchTimeDuration;
    }

    /**
     * Parental-mode content shows the given view instead of building a related list. Otherwise a
     * RelatedVideosFragment is built for the title, with this fragment as its click listener, and
     * placed in the container. A failure is remembered so onResume can retry.
     */
    public void initializeRelatedVideos(View rootView) {
        try {
            if (content.isInParentalMode()) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                relatedVideosFragment = new RelatedVideosFragment();
                relatedVideosFragment.setQuery(content.getTitle());
                relatedVideosFragment.setListener(this);
                relatedVideosFragment.setContent(content);
                if (getFragmentManager() != null)
                    getFragmentManager().beginTransaction().replace(R.id.related_videos_container,
                            relatedVideosFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            relatedVideosFailed = true;
        }
    }

    /**
     * Looks up and wires every control, and stores rootView for later lookups. Because
     * initializeWithContent and updateFavState use the title and favourite views found here, this
     * must run before them. Content must already be set, because the related-list height depends
     * on it.
     */
    public void initializeUi(View rootView) {
        this.rootView = rootView;
        GameConvoScreen.getInstance().hideProgress();
        GameConvoScreen.getInstance().hideAllTexts();

        titleView2 = rootView.findViewById(R.id.video_title);
        favCheckBox = rootView.findViewById(R.id.fav);

        playPauseButton = rootView.findViewById(R.id.play_pause);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    pause();
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                    play();
                }
            }
        });

        rootLayout = rootView.findViewById(R.id.root);
        // Consumes every touch on the root, so taps never reach views underneath this screen.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        playerContainer = rootView.findViewById(R.id.container);
        titleBarStub = rootView.findViewById(R.id.title_bar_stub);
        inflateTitleLayout();
        setupTopBar();
        relatedVideosContainer = rootView.findViewById(R.id.related_videos_container);
        bottomContainer = rootView.findViewById(R.id.bottom_container);
        rootHeight = rootLayout.getHeight();
        bottomHeight = bottomContainer.getHeight();
        if (getActivity() != null) {
            if (content.isInParentalMode() && !content.isRestricted()) {
                relatedVideosHeight = (int) (0.35 * getActivity().getResources().getDimensionPixelSize(R.dimen.related_videos_list_height));
            } else {
                relatedVideosHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.related_videos_list_height);

            }
        }

        // The close button is set up again here, with an extra hidePlayer step. A view keeps only
        // its last click listener, so this one replaces the one from setupTopBar until a
        // configuration change runs setupTopBar again.
        final AppCompatImageButton closeButton = rootView.findViewById(R.id.close_video);
        closeButton.setColorFilter(Color.parseColor("#ffffff"));
        if (getActivity() != null)
            addTouchArea(closeButton, getActivity().getResources().getInteger(R.integer.touchable_area_inc_val));

        closeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                hidePlayer();
                MusicPlayer.getInstance().play();
                GameConvoScreen.getInstance().showTimerIfNotVideo();
                finishing = true;
                getAnimationViewModel().prepareExitAnimation();
            }
        }));


        seekBar = rootView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this.seekBarListener);

        seekBar.getProgressDrawable().setColorFilter(android.graphics.Color.WHITE,
                PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.SRC_IN);
        playerHelper = new ImmersiveMode(getActivity(), 3, 2);
        playerHelper.enableImmersive();

        // Tapping the player area toggles between full-screen and small layout.
        rootView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("ORIENTATION", "clicked");
                fullScreen = !fullScreen;
                doLayout(fullScreen);
            }
        });

        // Heights are 0 until the first layout pass, so the initial small layout waits for it. The
        // listener stays attached, and the flag turns later passes into no-ops.
        rootView.findViewById(R.id.root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initialLayoutDone) {
                    fullScreen = false;
                    doLayout(fullScreen);
                    initialLayoutDone = true;
                }
            }
        });

        remainingTimeView = rootView.findViewById(R.id.remaining);
    }

    /**
     * Prepares state for a newly loaded content: clears processed ids, asks for moderation when
     * outside parental mode and not yet safe, caches the content, and picks the resume point.
     * Example: total 300000 and played 299000 leave 1000 ≤ 2000, so playback restarts at 0; played
     * 120000 resumes at 120000.
     */
    public void initializeWithContent() {

        viewModel.clearProcessed();
        setUnsafeBtnVisibility(content.isRestricted());
        if (!content.isInParentalMode() && !NavigationWrapper.getInstance().isParentalScreen() && !content.isSafe()) {
            viewModel.moderateIfNew(content);
        }
        // The later blocked, activity and restricted check decides visibility on its own, so it
        // can show the checkbox again even when no token is available.
        if (NAuth.getInstance().isTokenAvailable()) {
            favCheckBox.setChecked(content.getFavorite());
        } else {
            favCheckBox.setVisibility(View.INVISIBLE);
        }
        if (!content.isBlocked() && !content.isActivity() && !content.isRestricted()) {
            favCheckBox.setVisibility(View.VISIBLE);
        } else {
            favCheckBox.setVisibility(View.INVISIBLE);
        }
        ContentCache.setReady(true);
        ContentCache.cacheContent(content);

        if (content.getPlayDuration() != null) {
            if (content.getTotalDuration() - content.getPlayDuration() <= 2000) {
                seekTime = 0L;
            } else {
                seekTime = content.getPlayDuration();
            }
        } else {
            seekTime = 0L;
        }
        log.debug("Duration", "setting duration end time from initializeWithContent()");
        setDurationEndTime(0L);
        startTime = System.currentTimeMillis();
        titleView2.setText(content.getTitle());
        videoStartedOnce = false;
        unsafeVideoFound = false;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public boolean isResuming() {
        return resuming;
    }

    public boolean isTablet() {
        return ScreenUtils.getScreenSizeName(getActivity()).equals("x-large");
    }

    /**
     * Sets the flag before calling doLayout, which hides the bars; in portrait doLayout also calls
     * setPlayerFullScreen.
     */
    public void makePlayerFullScreen() {
        fullScreen = true;
        setPlayerFullScreen();
        doLayout(fullScreen);
    }

    public void makePlayerSmall() {
        fullScreen = false;
        setPlayerSmallScreen();
        doLayout(fullScreen);
    }

    /**
     * Only an exiting animation triggers finish; the game timer is shown again afterwards only for
     * non-parental content.
     */
    @Override
    public void onBeforeAnimationStart(boolean isFinishing) {
        if (isFinishing) {
            setIsFinishing(true);
            finish();
            if (!content.isInParentalMode()) {
                GameConvoScreen.getInstance().showTimerIfRunning();
            }
        }
    }

    /**
     * Landscape forces full screen, while portrait keeps the current mode. The title bar is
     * rebuilt, and layout is redone once the root reports a height different from the last stored
     * one. That listener then removes itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen = true;
        }
        log.debug("ORIENTATION", "isFull " + fullScreen);
        inflateTitleLayout();
        setupTopBar();
        updateFavState();
        // This listener only removes itself on the first layout pass after the change.
        topContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootLayout.getHeight() != rootHeight) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    doLayout(fullScreen);
                }

            }
        });
    }

    /**
     * Sends the activity report only when the screen was not closed through finish, so each exit
     * reports once. It also unregisters the bus subscriber and resumes the game player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (content != null) {
            if (!content.isInParentalMode() && ClockController.getInstance().isTrackerOn()) {
                GameConvoScreen.getInstance().showTimerIfRunning();
            }
        }
        if (!finishing)
            sendContentActivity(true);
        try {
            BusProvider.getInstance().unregister(busSubscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getAnimationUtils() != null) {
            getAnimationUtils().pause();
        }
        GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerResume();
    }

    public void onEnd() {
        pause();
        makePlayerSmall();
    }

    /**
     * Returning from the background drops the video: the player is paused and made small, music
     * restarts, and the game screen is shown silently before this screen moves to the back stack.
     */
    @Override
    public void onParentScreenReturnFromBackground() {
        pause();
        makePlayerSmall();
        if (this instanceof NativeVideoFragment) {
            GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerResume();
        }
        MusicPlayer.getInstance().play();
        NavigationWrapper.getInstance().showGameScreenSilently(willBlockTimer(), getScreenTag());
        onPauseToBackStack();
    }

    /**
     * Remembers whether to play again on resume, but only once the entry animation has completed;
     * before that it assumes true. The current position is stored in the cache only when the cache
     * is ready, otherwise 0. An open safe-confirmation dialog is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        watchTimeDuration.stop();
        if (getAnimationViewModel().isEntryAnimationCompleted()) {
            willPlay = isPlaying();
        } else {
            willPlay = true;
        }
        pause();
        if (ContentCache.isReady()) {
            ContentCache.markPage((int) getCurrentPlaybackTime());
        } else {
            ContentCache.markPage(0);
        }
        if (safeConfirmationDialog != null) {
            safeConfirmationDialog.dismiss();
        }
        resuming = true;
        MusicPlayer.getInstance().play();
    }

    /**
     * A successful recovery ends the video: playback resumes, then finishing is set and finish
     * runs.
     */
    @Override
    public void onRecoverSuccess() {
        setPausedState(false);
        stoppedByPause = false;
        finishing = true;
        finish();
    }

    /**
     * Restarts the watch timer. Outside parental mode, playback resumes only after the player's
     * first child view has laid out, and the listener removes itself before resume so it fires
     * once. A related list that failed earlier is built again.
     */
    @Override
    public void onResume() {
        GameConvoScreen.getInstance().hideAllTexts();
        GameConvoScreen.getInstance().hideProgress();
        super.onResume();
        watchTimeDuration.start();

        if (!content.isInParentalMode() && !NavigationWrapper.getInstance().isParentalScreen() && playerContainer.getChildAt(0) != null) {
            playerContainer.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (VideoContentBase.this instanceof NativeVideoFragment) {
                        log.debug("ASD", "onGlobalLayout");
                        GameConvoScreen.getInstance().hideAllTexts();
                        GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerPause();
                    }
                    try {
                        playerContainer.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resume();
                }
            });
        }

        if (relatedVideosFailed) {
            if (shouldShowRelatedVideos()) {
                reinitializeRelatedVideos();
            }
        }
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        GameConvoScreen.getInstance().hideProgress();
    }

    /**
     * Saves content with the current position, so the restored fragment resumes from there through
     * initializeWithContent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (content != null) {
            content.setPlayDuration(getCurrentPlaybackTime());
            outState.putSerializable("key_content", content);
        }
    }

    /**
     * Only an alert whose source equals the current content id acts. A null source throws inside
     * the try and is printed. The verification screen then decides the outcome through
     * onVerificationSuccess or onVerificationFailure.
     */
    @Override
    public void onUnsafeVideoFound(String source) {
        log.debug("MODERATION", "unsafe video found " + source);
        try {

            if (source.equals(content.getContentId())) {
                // Kept paused, also when the load ends, until the parent allows the video.
                willPlay = false;
                unsafeVideoFound = true;
                pause();
                setStatePaused();
                getPlayerContainer().resetClickable();
                NavigationWrapper.getInstance().showVerifyScreen(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUp() {
        super.onUp();
    }


    /**
     * A failed verification ends the video and sends the user back to the home screen.
     */
    public void onVerificationFailure() {
        finishing = true;
        finish();
        NavigationWrapper.getInstance().showHomeOrNight();
        NavigationWrapper.getInstance().resetToHome();
    }

    /**
     * Verification succeeded: every flag is cleared, so the video counts as safe for reporting.
     * Background music stops and playback resumes.
     */
    @Override
    public void onVerificationSuccess() {
        super.onVerificationSuccess();
        log.info("onVerification Success " + getScreenTag());
        playerHelper.enableImmersive();
        if (this instanceof NativeVideoFragment) {
            GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerPause();
        }
        GameConvoScreen.getInstance().hideProgress();
        GameConvoScreen.getInstance().hideAllTexts();
        resetFlags(false, false, false, false);
        MusicPlayer.getInstance().stop();
        resume();
    }

    /**
     * The old content is reported before it is replaced. After that, the new content is loaded,
     * the timer restarts and the new video starts.
     */
    @Override
    public void onVideoClick(Content content) {
        pause();
        getWatchTimeDuration().stop();
        sendContentActivity(true);
        this.content = content;
        initializeWithContent();
        getWatchTimeDuration().start();
        playNew();
    }

    /**
     * Content must already be set, through setVideoContent or the saved bundle, because it is read
     * here without a null check. The watch timer is created here, so onPause and onResume depend
     * on this having run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ContentModerationViewModel2.class);
        if (savedInstanceState != null) {
            content = (Content) savedInstanceState.getSerializable("key_content");
            observeViewModel();
        }
        shouldBlockTimer(content.isInParentalMode());
        shouldSendStat(false);
        try {
            BusProvider.getInstance().register(busSubscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        watchTimeDuration = new WatchTimer();
        setParentalScreen(content.isInParentalMode() || NavigationWrapper.getInstance().isParentalScreen());
        getAnimationUtils().setParental(NavigationWrapper.getInstance().isParentalScreen() || content.isInParentalMode());
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        observeViewModel();
    }

    /**
     * On restore, content is reloaded and the splash screen is hidden; the parent fragment must be
     * a HudFragment. initializeUi must have run first, because playerHelper is dereferenced.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.initializeWithContent();
            ((HudFragment) getParentFragment()).hideSplashScreen();
            playerHelper.enableImmersive();
        }
    }

    /**
     * Builds the report for the current content. The position is durationEndTime when non-zero,
     * otherwise the live player time, or the stored play duration when the player returns -1. The
     * watched event needs content that is not blocked, restricted or an activity. The favourite
     * event needs a checkbox value that differs from the stored favourite. Both events read
     * getImageUrls().get(0), so they need a non-empty list. flag is passed through to the
     * favourite queue.
     */
    public void sendContentActivity(boolean flag) {
        log.info("send content activity isUnsafe " + unsafeVideoFound);
        if (!unsafeVideoFound) {
            long videoDuration = 0L, duration = 0L;
            try {
                if (durationEndTime == 0L) {
                    duration = getCurrentPlaybackTime();
                    log.debug("PLAY", "received duration " + duration);
                    if (duration == -1L) {
                        duration = content.getPlayDuration();
                        log.debug("PLAY", "getting video content duration " + duration);
                    }
                } else {
                    duration = durationEndTime;
                    log.debug("PLAY", "getting DURATION END TIME " + duration);
                }
                videoDuration = content.getTotalDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With finishing set, the cache is left not ready, matching finish.
            if (finishing) {
                ContentCache.setReady(false);
            }
            content.setNewFav(favCheckBox.isChecked());
            content.setDescription("");
            content.setPlayDuration(duration);
            // Watch seconds are sent only outside parental mode, and the timer is reset afterwards
            // so time is never counted twice.
            if (!content.isInParentalMode()) {
                content.setWatchDuration(watchTimeDuration.getWatchSeconds());
                log.info("sending content view state sendingContentActivity not in parental mode");
                KaiUserStatIntentService.startLogContentWatch(getActivity(), durationStartTime, content);
                watchTimeDuration.reset();
            }
            if (NAuth.getInstance().isTokenAvailable()) {
                content.setLastWatchedAt(startTime);
                if (!content.isActivity() && !content.isBlocked()) {
                    KaiContentActionIntentService.enqueueFavoriteWithFlag(getActivity(), content, flag);
                }

                if (!content.isBlocked() && !content.isRestricted() && !content.isActivity()) {
                    ContentStatusEvent contentStatusEvent = new ContentStatusEvent();
                    contentStatusEvent.setAction(ContentStatusEvent.VideoStatusAction.WATCHED);
                    contentStatusEvent.setVisible(true);
                    contentStatusEvent.setContentId(content.getContentId());
                    contentStatusEvent.setBookmarked(favCheckBox.isChecked());
                    contentStatusEvent.setThumbnailUrl("");
                    contentStatusEvent.setSubtitle(content.getTitle());
                    contentStatusEvent.setTags(content.getImageUrls());
                    contentStatusEvent.setCategory(content.getImageUrls().get(0));
                    contentStatusEvent.setTitle(content.getSource());
                    contentStatusEvent.setLessonId(content.getChannelId());
                    contentStatusEvent.setLessonTitle(content.getChannelTitle());
                    contentStatusEvent.setUserId(content.getChannelImageUrl());
                    contentStatusEvent.setLabel(content.getContentUrl());
                    contentStatusEvent.setImageUrl(content.getContentType());
                    contentStatusEvent.setRestricted(content.isSafe());
                    contentStatusEvent.setExtraInfo(content.getExtraInfo());
                    contentStatusEvent.setSourceUrl(content.getContentTag());
                    contentStatusEvent.setMediaType(content.getTemplateType());
                    try {
                        contentStatusEvent.setDuration(videoDuration);
                        contentStatusEvent.setTimestamp(duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BusProvider.getInstance().postToUIThread(contentStatusEvent);
                }
                // The second condition is false only when the content is both blocked and
                // restricted.
                if (favCheckBox.isChecked() != content.getFavorite() && (!content.isBlocked() || !content.isRestricted())) {
                    ContentStatusEvent contentStatusEvent = new ContentStatusEvent();
                    contentStatusEvent.setAction(ContentStatusEvent.VideoStatusAction.FAVORITE);
                    contentStatusEvent.setContentId(content.getContentId());
                    contentStatusEvent.setBookmarked(favCheckBox.isChecked());
                    contentStatusEvent.setThumbnailUrl("");
                    contentStatusEvent.setSubtitle(content.getTitle());
                    contentStatusEvent.setTags(content.getImageUrls());
                    contentStatusEvent.setCategory(content.getImageUrls().get(0));
                    contentStatusEvent.setTitle(content.getSource());
                    contentStatusEvent.setImageUrl(content.getContentType());

                    contentStatusEvent.setLessonId(content.getChannelId());
                    contentStatusEvent.setLessonTitle(content.getChannelTitle());
                    contentStatusEvent.setUserId(content.getChannelImageUrl());
                    contentStatusEvent.setLabel(content.getContentUrl());
                    contentStatusEvent.setRestricted(content.isSafe());
                    contentStatusEvent.setExtraInfo(content.getExtraInfo());
                    contentStatusEvent.setSourceUrl(content.getContentTag());
                    contentStatusEvent.setMediaType(content.getTemplateType());
                    try {
                        contentStatusEvent.setDuration(videoDuration);
                        contentStatusEvent.setTimestamp(duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BusProvider.getInstance().postToUIThread(contentStatusEvent);
                }

            }

        }
    }

    public void setDurationEndTime(long durationEndTime) {
        this.durationEndTime = durationEndTime;
    }

    public void setDurationStartTime(long durationStartTime) {
        this.durationStartTime = durationStartTime;
    }

    public void setIsFinishing(boolean isFinishing) {
        this.finishing = isFinishing;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatePaused() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
    }

    public void setStatePlaying() {
        playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
    }

    /**
     * The unsafe button lives in a view supplied by the caller. When it is missing, later
     * visibility calls do nothing.
     */
    public void setUnsafeBtnView(View view) {
        unsafeButton = view.findViewById(R.id.fab_unsafe_btn);
        if (unsafeButton != null) {
            unsafeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSafeConfirmationDialogMessage(getResources().getString(R.string.allow_content_safe_warning));
                }
            }));
        }
    }

    /**
     * true shows the button and false removes it from layout with GONE.
     */
    public void setUnsafeBtnVisibility(boolean isRestricted) {
        if (unsafeButton != null)
            unsafeButton.setVisibility(isRestricted ? View.VISIBLE : View.GONE);
    }

    public void setVideoContent(Content videoContent) {
        this.content = videoContent;
    }

    public void setVideoStartedOnce(boolean b) {
        videoStartedOnce = b;
    }

    public boolean shouldShowRelatedVideos() {
        return !(content == null || content.isInParentalMode());
    }

    /**
     * The dialog cannot be cancelled by tapping outside. The negative button, labelled
     * content-is-safe, hides the unsafe button and asks the view model to mark the content safe.
     * The positive button only closes the dialog. Both buttons restore immersive mode, and onPause
     * dismisses the stored dialog.
     */
    public void showSafeConfirmationDialogMessage(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.content_is_safe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setUnsafeBtnVisibility(false);
                        markContentSafe();
                        dialog.dismiss();
                        playerHelper.enableImmersive();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        playerHelper.enableImmersive();
                    }
                });
        safeConfirmationDialog = builder.create();
        safeConfirmationDialog.show();

    }

    public boolean videoStartedOnce() {
        return videoStartedOnce;
    }

    public boolean willPlay() {
        return willPlay;
    }

    /**
     * Player hooks for subclasses. Times are in milliseconds, as adjustPlaybackTiming divides by
     * 1000, and sendContentActivity treats a current time of -1 as unknown.
     */
    public abstract long getCurrentPlaybackTime();

    public abstract long getPlaybackDuration();

    public abstract void hidePlayer();

    public abstract boolean isPlaying();

    public abstract void onError();

    public abstract void onSeeking();

    public abstract void pause();

    public abstract void play();

    public abstract void playNew();

    public abstract void reinitializeRelatedVideos();

    public abstract void restorePlayer();

    public abstract void resume();

    /**
     * Receives a millisecond position computed from the seek bar percentage.
     */
    public abstract void seekTo(long seekTime);

    public abstract void setPlayerFullScreen();

    public abstract void setPlayerSmallScreen();
}
