/*
 * Runs the timer screen, where the user picks a length in five-minute steps and then starts or
 * stops the timer through TimerViewModel. On view creation it requests the profile list, shows a
 * spinner and observes timer status from the view model. Timer status can also arrive through
 * onSuccessfulResponse. A loaded profile presets the seek bar from its time limit. Each timer
 * status then shows either the "set" panel or the "running" panel, based on its tracker flag.
 * Event bus registration follows resume and pause, and the orientation callbacks resize the seek
 * bar and both buttons.
 */
package app.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.api.KaiRequestFactory;
import app.clock.ClockController;
import app.content.NavigationWrapper;
import app.events.ActiveFlag;
import app.events.TimestampHolder;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.ui.DebouncedClickListener;
import app.util.ScreenUtils;
import app.viewmodels.TimerViewModel;

public class TimerSettingsFragment extends OrientationAwareFragment implements SeekBar.OnSeekBarChangeListener {
    private Logger logger = Logger.forClass(TimerSettingsFragment.class);
    /**
     * Restored by id from saved state, or assigned through setProfile; onSaveInstanceState calls
     * getId on it, so it has to be set before state is saved.
     */
    private Profile profile;
    private TimerViewModel viewModel;

    private SeekBar timerSeekBar;
    private TextView timerPreviewText, countdownText;
    private CircularProgressButton setTimerButton;
    private CircularProgressButton stopTimerButton;
    private ProgressBar progressBar;
    private TextView stopTimerLabel;

    private View setTimerContainer;
    private View runningTimerContainer;
    private View bottomContainer;
    private View minusButton, plusButton;

    private boolean stopRequested = false;
    private View rootView;
    /**
     * Seek position derived from the profile time limit in onProfilesLoaded; showSetTimer puts the
     * seek bar back to it.
     */
    int seekProgress = 0 ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks the profile up in preferences using the id that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept so that showRunningTimer can find the remaining-minutes label
        // later.
        return rootView = inflater.inflate(R.layout.fragment_set_timer, container, false);
    }

    private void showRunningTimer(TimerInfo timerInfo) {
        setTimerContainer.setVisibility(View.GONE);
        setTimerButton.setVisibility(View.GONE);
        stopTimerButton.setVisibility(View.VISIBLE);
        stopTimerLabel.setVisibility(View.VISIBLE);
        runningTimerContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        NumberFormat decim = new DecimalFormat("0.#");
        logger.debug("TEST_TIMER", "remaining time:: " + timerInfo.getRemainingDuration());
        // Remaining seconds are rounded up to whole minutes, so a partly used minute still counts:
        // 61 s gives 61/60.0 = 1.017, and the ceiling is 2.
        int remaining = (int) Math.ceil(timerInfo.getRemainingDuration() / 60.0);
        // The "0.#" pattern drops the fraction from the already rounded value, so 2.0 displays as
        // "2".
        countdownText.setText(decim.format(Math.ceil(timerInfo.getRemainingDuration() / 60.0)));
        // The plural label changes only while at least one minute remains; at 0 it keeps whatever
        // text it had before.
        if (remaining > 0) {
            ((TextView) rootView.findViewById(R.id.tv_remaining)).setText(getResources().getQuantityString(R.plurals.remaining_minutes, remaining));
        }
        // The total duration is divided by 60 so the stop label shows minutes.
        stopTimerLabel.setText(getString(R.string.stop_timer_label, timerInfo.getTotalDuration() / 60));
    }

    private void showSetTimer(TimerInfo timerInfo) {
        setTimerContainer.setVisibility(View.VISIBLE);
        // Each seek step is five minutes, counted from 1: progress 2 previews 5 × 3 = 15 minutes.
        timerPreviewText.setText(getString(R.string.set_time_preview, (5 * (timerSeekBar.getProgress() + 1))));
        setTimerButton.setVisibility(View.VISIBLE);
        stopTimerButton.setVisibility(View.GONE);
        stopTimerLabel.setVisibility(View.GONE);
        runningTimerContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        try {
            // The clock, music and game-screen calls share one try block; any exception is
            // printed, and the panel stays shown.
            ClockController.getInstance().applyTimerStatus(true, 0L, 0, 0, false);
            // Music type changes only when it is not already Background, and playback is started
            // either way.
            if (MusicPlayer.getInstance().getMusicType() != MusicPlayer.MusicType.Background)
                MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
            MusicPlayer.getInstance().play();
            GameConvoScreen.getInstance().exitTimeUp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try block, so progress is reset even when a call above threw.
        GameConvoScreen.getInstance().resetProgress();
        // setting last selected time
        logger.info("setting current seek progress : " + seekProgress);
        // Restoring the saved position also triggers onProgressChanged when the value differs,
        // which refreshes the preview text.
        timerSeekBar.setProgress(seekProgress);
    }

    /**
     * Switches panel visibility only, with no text, clock or music updates; false gives the
     * running layout and true gives the set layout.
     */
    private void showTimerState(boolean showSetTimer) {
        if (!showSetTimer) {
            setTimerContainer.setVisibility(View.GONE);
            setTimerButton.setVisibility(View.GONE);
            stopTimerButton.setVisibility(View.VISIBLE);
            stopTimerLabel.setVisibility(View.VISIBLE);
            runningTimerContainer.setVisibility(View.VISIBLE);
        } else {
            setTimerContainer.setVisibility(View.VISIBLE);
            timerPreviewText.setText(getString(R.string.set_time_preview, (5 * (timerSeekBar.getProgress() + 1))));
            setTimerButton.setVisibility(View.VISIBLE);
            stopTimerButton.setVisibility(View.GONE);
            stopTimerLabel.setVisibility(View.GONE);
            runningTimerContainer.setVisibility(View.GONE);
        }
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The tracker flag picks the panel, and the spinner is hidden only after that panel is
     * visible.
     */
    private void showTimerInfo(TimerInfo timerInfo) {
        if (timerInfo.getTrackerOn()) {
            showRunningTimer(timerInfo);
        } else {
            showSetTimer(timerInfo);
        }

        hideProgress();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(TimerViewModel.class);
        shouldCaneclRequestOnPause(false);
        shouldBlockTimer(false);
        initTitleBar(view);
        setTitle(getString(R.string.timer_screen_title));
        // Returning true consumes every touch on the root container, so touches do not fall
        // through to views beneath this screen.
        view.findViewById(R.id.timer_root_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        timerPreviewText = view.findViewById(R.id.timer_preview);
        countdownText = view.findViewById(R.id.tv_count_time);
        setTimerContainer = view.findViewById(R.id.container_timer_set);
        runningTimerContainer = view.findViewById(R.id.container_timer_running);
        bottomContainer = view.findViewById(R.id.container_timer_bottom);
        minusButton = view.findViewById(R.id.img_timer_minus);
        plusButton = view.findViewById(R.id.img_timer_plus);
        setTimerButton = view.findViewById(R.id.btn_set_timer);
        stopTimerButton = view.findViewById(R.id.btn_stop_timer);
        stopTimerLabel = view.findViewById(R.id.stop_timer_label);
        timerSeekBar = view.findViewById(R.id.timer);
        // A maximum of 23 gives 24 positions, which map to 5 through 120 minutes.
        timerSeekBar.setMax(23);
        timerSeekBar.setOnSeekBarChangeListener(this);

        progressBar = view.findViewById(R.id.timer_circular_progress);

        // Check default list of profiles

        KaiRequestFactory factory = new KaiRequestFactory();
        // An AllProfileResponse that reaches onSuccessfulResponse is handed on to
        // onProfilesLoaded.
        executeTask(factory.listProfiles());
        showProgress();
        // showProgress hid the panels; this makes the running layout and the bottom container
        // visible again while profiles load.
        showTimerState(false);
        bindClickListeners();

        BusProvider.getInstance().register(this);

        // The observer is tied to this fragment's lifecycle, and null statuses are ignored.
        viewModel.getTimerStatus().observe(this, new Observer<TimerStatusResponse>() {
            @Override
            public void onChanged(@Nullable TimerStatusResponse timerStatus) {
                if (timerStatus != null) onTimerStatusLoaded(timerStatus);
            }
        });
        // Repeats the restore done in onCreate and also makes the restored profile the current
        // profile in preferences.
        if (savedInstanceState != null) {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
            AppPreferences.getInstance().setCurrentProfile(profile);
        }

    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        // Only a top-level instance clears the other screens; a child instance leaves them in
        // place.
        if (!isChild()) {
            NavigationWrapper.getInstance().clearOtherScreens(getScreenTag());
        }

    }

    private void bindClickListeners() {
        setTimerButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ActiveFlag(false) event is posted before both start and stop requests.
                BusProvider.getInstance().postToUIThread(new ActiveFlag(false));
                stopRequested = false;
                int selectedTime = (timerSeekBar.getProgress() + 1);

                showProgress();
                // Duration in seconds is (progress + 1) × 5 × 60: progress 5 gives 6 × 300 = 1800
                // s, or 30 minutes.
                long time = (long) (selectedTime * 5 * 60);
                viewModel.startTimer(time);
            }
        }));

        stopTimerButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().postToUIThread(new ActiveFlag(false));
                stopRequested = true;
                showProgress();
                viewModel.stopTimer();
            }
        }));
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one position; at 0 this asks for -1, and SeekBar clamps that to 0.
                int selectedTime = timerSeekBar.getProgress();
                selectedTime = selectedTime - 1;
                logger.debug("TIMER", "minus Timer" + selectedTime);
                timerSeekBar.setProgress(selectedTime);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one position; at 23 this asks for 24, and SeekBar clamps that to
                // the maximum.
                int selectedTime = timerSeekBar.getProgress();
                selectedTime = selectedTime + 1;
                logger.debug("TIMER", "plus Timer" + selectedTime);
                timerSeekBar.setProgress(selectedTime);
            }
        });
    }

    @Override
    public void onBeforeAnimationStart(boolean backgroundWillBeVisible) {
        // Clears the other screens only when the background will be visible and this is not a
        // child screen.
        if (backgroundWillBeVisible && !isChild()) {
            NavigationWrapper.getInstance().clearOtherScreens(getScreenTag());
        }
    }

    @Override
    public void showProgress() {
        // Hides all three panels behind an indeterminate spinner; hideProgress removes only the
        // spinner, so callers have to show a panel again themselves.
        GameConvoScreen.getInstance().showAnimationOverlay();
        bottomContainer.setVisibility(View.GONE);
        runningTimerContainer.setVisibility(View.GONE);
        setTimerContainer.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    @Override
        public void hideProgress() {
        // Clears the game screen's pending flag along with hiding the spinner.
        GameConvoScreen.getInstance().clearPendingFlag();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessfulResponse(Object object) {
        // Chooses the handler by response type and ignores any other type.
        if (object instanceof TimerStatusResponse)
            onTimerStatusLoaded((TimerStatusResponse) object);
        else if (object instanceof AllProfileResponse)
            onProfilesLoaded((AllProfileResponse) object);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        super.onErrorResponse(errorResponse);
        // When a request fails, the panel follows the clock controller's tracker flag: running if
        // it is on, set otherwise.
        if (ClockController.getInstance().isTrackerOn())
            showTimerState(false);
        else
            showTimerState(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        logger.info("onProgressChanged " + progress);
        // Runs for every change, including setProgress calls from code, so the preview always
        // matches the bar: progress 11 shows 60 minutes.
        timerPreviewText.setText(getString(R.string.set_time_preview, (5 * (progress + 1))));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registers again on each resume, to pair with the unregister in onPause; errors from
            // the bus are printed.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onTimerStatusEvent(TimestampHolder holder) {

    }


    @Override
    public void onPause() {
        super.onPause();
        logger.info("on Pause timer");
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();

        // Returning from the back stack asks the view model to reset the timer.
        viewModel.resetTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("blah", true);
        // This id is what onCreate and onViewCreated read back to look up the profile.
        outState.putLong("profile_id", profile.getId());
        AppPreferences.getInstance().noteProfile(profile);
        super.onSaveInstanceState(outState);
    }

    public void onProfilesLoaded(AllProfileResponse response) {
        // A null or empty profile list skips the preset, and the spinner is still hidden.
        if (response.getProfiles() != null && response.getProfiles().length > 0) {
            Profile profile = null;
            // The current profile from preferences wins; only when none is set is one chosen from
            // the response.
            if (AppPreferences.getInstance().getCurrentProfile() == null)
                profile = AppPreferences.getInstance().findProfile(response.getProfiles());
            else {
                profile = AppPreferences.getInstance().getCurrentProfile();
            }
            // A profile without a time limit counts as 1 second, which lands in the 45-minute
            // fallback below.
            long totalTime = 1;
            if (profile.getTimeLimit() != null)
                totalTime = profile.getTimeLimit();
            logger.info("clock remaining time total Time " + totalTime);
            logger.info("clock remaining time get Timer Progress " + GameConvoScreen.getInstance().getTimerProgress());
            // limits under a minute fall back to 45 minutes
            long makeTimerProgress = (totalTime < 60) ? 2700 : totalTime;
            // Seconds become a zero-based step using integer division: 3600 gives 3600/60/5 − 1 =
            // 11 (60 min), 4000 gives 66/5 − 1 = 12 (65 min), and 2700 gives 8 (45 min); values
            // above 7200 go past 23 and SeekBar clamps them.
            int progress = ((int) (makeTimerProgress / 60 / 5) -1);
            seekProgress = progress  ;
            timerSeekBar.setProgress(progress);
            viewModel.resetTimer();
        }
        hideProgress();
    }

    public void onTimerStatusLoaded(TimerStatusResponse timerInfo) {
        // When the status carries no timer info, the panels stay as they are and the view model is
        // asked to reset the timer.
        if (timerInfo.getResponse().getTimerInfo() == null) {
            viewModel.resetTimer();
            return;
        }
        showTimerInfo(timerInfo.getResponse().getTimerInfo());
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void onLandscape() {
        super.onLandscape();
        // Landscape uses fixed dimension resources for the seek bar and button widths.
        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) timerSeekBar.getLayoutParams();
        seekParams.width = getResources().getDimensionPixelSize(R.dimen.timer_seek_bar_width);
        timerSeekBar.setLayoutParams(seekParams);
        RelativeLayout.LayoutParams stopParams = (RelativeLayout.LayoutParams) stopTimerButton.getLayoutParams();
        RelativeLayout.LayoutParams setParams = (RelativeLayout.LayoutParams) setTimerButton.getLayoutParams();
        stopParams.width = getResources().getDimensionPixelSize(R.dimen.control_width);
        setParams.width = getResources().getDimensionPixelSize(R.dimen.control_width);
        setTimerButton.setLayoutParams(setParams);
        stopTimerButton.setLayoutParams(stopParams);

    }

    @Override
    public void onPortrait() {
        super.onPortrait();
        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) timerSeekBar.getLayoutParams();
        // Portrait widths are DEFAULT_SCALE times the first screen-size value, and the same width
        // is applied to the seek bar and both buttons.
        int width = (int) (ScreenUtils.DEFAULT_SCALE * getScreenSize()[0]);
        seekParams.width = width;
        timerSeekBar.setLayoutParams(seekParams);
        RelativeLayout.LayoutParams stopParams = (RelativeLayout.LayoutParams) stopTimerButton.getLayoutParams();
        RelativeLayout.LayoutParams setParams = (RelativeLayout.LayoutParams) setTimerButton.getLayoutParams();
        stopParams.width = width;
        setParams.width = width;
        setTimerButton.setLayoutParams(setParams);
        stopTimerButton.setLayoutParams(stopParams);
    }

    @Override
    public String getScreenTag() {
        // clearOtherScreens receives this tag, and it marks the screen to keep.
        return "Timer Settings View";
    }
}
