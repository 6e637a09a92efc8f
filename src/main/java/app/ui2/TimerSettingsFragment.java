/*
 * Screen for setting or stopping a timer on one profile, chosen by the id in its arguments. On
 * start it shows the spinner and loads all profiles; profileObserver stores them, turns the
 * profile's time limit into a seek bar preset, and asks the timer view model for the timer status,
 * which timerObserver shows as either the running-timer group or the set-timer group. The seek bar
 * has 24 steps of five minutes each. The set and stop buttons send requests through the same timer
 * view model, and timerObserver's error branch uses stopRequested to restore the groups shown
 * before the press.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.text.DecimalFormat;

import app.viewmodels.ApiKeyViewModel;
import app.viewmodels.ProfileListViewModel;

public class TimerSettingsFragment extends OrientationFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Read in onCreate with getLong, which yields 0 when the key is absent.
     */
    public static String EXTRA_PROFILE_ID = "extra.profile.id";
    /**
     * Seek bar index derived from the profile's time limit as minutes / 5 - 1.
     */
    private int presetIndex;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    // seek bar
    private SeekBar seekBar;
    private View containerSet;
    private View containerRunning;
    private View containerBottom;
    private View minusButton;
    private View plusButton;
    private TextView titleText;
    private TextView remainingCountText;
    private TextView remainingText;
    private CircularProgressButton setTimerButton;
    private CircularProgressButton stopTimerButton;
    private Group activeGroup;
    private Group inactiveGroup;
    private Profile profile;
    private TextView previewText;

    private ProfileListViewModel timerViewModel;
    private ApiKeyViewModel profileViewModel;
    private TextView stopLabel;
    /**
     * True after the set button, false after the stop button.
     */
    private boolean stopRequested;
    private Observer<ViewModelBaseResponse> timerObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {
            // The spinner is hidden on every result; the branches below either show it again or
            // pick a group.
            hideProgress();
            if (viewModelBaseResponse.response != null) {
                TimerStatusResponse profileResponse = (TimerStatusResponse) viewModelBaseResponse.response;
                // No timer info: the spinner returns and the same status request is sent again,
                // repeating for as long as responses lack timer info.
                if (profileResponse.getResponse().getTimerInfo() == null) {
                    showProgress();
                    // try to refresh
                    timerViewModel.loadProfilesFor(profile);
                } else if (profileResponse.getResponse().getTimerInfo().getTrackerOn()) {
                    showActiveTimer(profileResponse.getResponse().getTimerInfo());
                } else {
                    // The profile is reread from preferences, which the profile observer
                    // refreshes.
                    profile = diManager.getPreferences().getProfileById(profile.getId());
                    // A null limit counts as 1 second, which is under one minute and so falls back
                    // to 45 minutes, giving index 8.
                    long time = profile.getTimeLimit() == null ? 1 : profile.getTimeLimit();
                    long min = time / 60;
                    if (min < 1) {
                        min = 45;
                    }

                    // 1800 seconds is 30 minutes, giving index 5, which the seek bar shows as 30.
                    // Limits under five minutes give -1, and the seek bar clamps out-of-range
                    // indexes to 0 or 23.
                    presetIndex = (int) (min / 5 - 1);
                    showSetTimer(profileResponse.getResponse().getTimerInfo());
                }
            } else if (viewModelBaseResponse.errorResponse != null) {
                showErrorToast(viewModelBaseResponse.errorResponse.errorCode,
                        viewModelBaseResponse.errorResponse.requestUrl);
                // On error the flag is flipped back to the state before the click, and the groups
                // are shown or hidden to match it.
                stopRequested = !stopRequested;
                if (stopRequested) {
                    activeGroup.setVisibility(View.VISIBLE);
                    inactiveGroup.setVisibility(View.GONE);
                } else {
                    activeGroup.setVisibility(View.GONE);
                    inactiveGroup.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private Observer<ViewModelBaseResponse> profileObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {
            hideProgress();
            if (viewModelBaseResponse.response != null) {
                AllProfileResponse profilesResponse = (AllProfileResponse) viewModelBaseResponse.response;
                if (profilesResponse.getProfiles() != null) {
                    // Profiles are saved first so that getProfileById on the next line reads the
                    // fresh copy.
                    diManager.getPreferences().saveProfiles(profilesResponse.getProfiles());
                    profile = diManager.getPreferences().getProfileById(profile.getId());
                    long timeLimit = profile.getTimeLimit() == null ? 1 : profile.getTimeLimit();
                    long timeLimitInMinutes = timeLimit / 60;
                    if (timeLimitInMinutes < 1) {
                        timeLimitInMinutes = 45;
                    }
                    presetIndex = (int) (timeLimitInMinutes / 5 - 1);
                    // Same preset rule as in timerObserver; the seek bar is positioned before the
                    // status request goes out.
                    seekBar.setProgress(presetIndex);
                    showProgress();
                    // The status answer arrives in timerObserver, which picks the group to show.
                    timerViewModel.loadProfilesFor(profile);
                }
            } else if (viewModelBaseResponse.errorResponse != null) {
                showErrorToast(viewModelBaseResponse.errorResponse.errorCode,
                        viewModelBaseResponse.errorResponse.requestUrl);
            }
        }
    };

    public static TimerSettingsFragment newInstance(Bundle args) {
        TimerSettingsFragment fragment = new TimerSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Remaining seconds round up to whole minutes, so 61 shows "2"; the rounded value has no
     * fraction, so the pattern prints no decimal. The unit text is set only above zero, otherwise
     * its earlier text stays.
     */
    private void showActiveTimer(TimerInfo timerInfo) {
        inactiveGroup.setVisibility(View.GONE);
        activeGroup.setVisibility(View.VISIBLE);

        DecimalFormat df = new DecimalFormat("0.#");
        int minutes = (int) Math.ceil((double) timerInfo.getRemainingDuration() / 60.0);
        remainingCountText.setText(df.format(Math.ceil((double) timerInfo.getRemainingDuration() / 60.0)));
        if (minutes > 0) {
            remainingText.setText(getResources().getQuantityString(R.plurals.remaining_minutes, minutes));
        }

        // update label:
        stopLabel.setText(getString(R.string.stop_timer_label, timerInfo.getTotalDuration() / 60));
    }

    /**
     * The preview is built from the current position first; setProgress calls onProgressChanged
     * only when the value changes, and that rewrites the preview, so both cases end with matching
     * text.
     */
    private void showSetTimer(TimerInfo timerInfo) {
        activeGroup.setVisibility(View.GONE);
        inactiveGroup.setVisibility(View.VISIBLE);

        previewText.setText(getString(R.string.set_time_preview, (seekBar.getProgress() + 1) * 5));
        seekBar.setProgress(presetIndex);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Must run after onViewCreated has found the views, since the listeners use the seek bar and
     * buttons.
     */
    private void bindClickListeners() {
        setTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send timer requests:
                stopRequested = true;
                showProgress();
                // This counts five-minute steps, not minutes: index 8 gives 9 * 60 * 5 = 2700
                // seconds, which is 45 minutes.
                int minutes = seekBar.getProgress() + 1;
                timerViewModel.loadProfileByIdAndProfile(minutes * 60 * 5, profile);
            }
        });

        stopTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send timer requests:
                stopRequested = false;
                showProgress();
                // The host activity's countdown and bar are cleared before the stop request goes
                // out.
                getDashboardActivity().reset();
                timerViewModel.loadProfileDetails(profile);
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = seekBar.getProgress();
                // The seek bar clamps out-of-range values, so minus at 0 and plus at 23 leave the
                // position unchanged.
                seekBar.setProgress(current - 1);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = seekBar.getProgress();
                seekBar.setProgress(current + 1);
            }
        });
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar becomes the support action bar with its title hidden, and its back icon
        // navigates back through the dashboard activity.
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDashboardActivity().goBack();
            }
        });
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Timer Settings View";
    }

    @Override
    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the spinner and groups that showProgress touches already
        // exist.
        showProgress();
        profileViewModel.loadProfiles();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (seekBar != null) {
            // Widths are reread from dimension resources, which can differ per configuration.
            seekBar.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.seek_bar_width);
        }
        setTimerButton.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
        stopTimerButton.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved from stored preferences; both observers replace it with a fresh copy later.
        profile = diManager.getPreferences().getProfileById(getArguments().getLong(EXTRA_PROFILE_ID));

        timerViewModel = ViewModelProviders.of(this).get(ProfileListViewModel.class);
        // Both observers use the fragment's lifecycle, so results arrive only while it is started.
        timerViewModel.getProfileLiveData().observe(this, timerObserver);

        profileViewModel = ViewModelProviders.of(this).get(ApiKeyViewModel.class);
        profileViewModel.getResponses().observe(this, profileObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Index 0 shows 5 minutes and index 23 shows 120.
        int minutes = (progress + 1) * 5;
        previewText.setText(getString(R.string.set_time_preview, minutes));
        String.valueOf(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.title);
        titleText.setText(getString(R.string.timer_screen_title));

        activeGroup = view.findViewById(R.id.timer_active_group);
        inactiveGroup = view.findViewById(R.id.timer_deactive_group);

        remainingText = view.findViewById(R.id.tv_remaining);
        previewText = view.findViewById(R.id.timer_preview);
        remainingCountText = view.findViewById(R.id.tv_count_time);

        containerSet = view.findViewById(R.id.container_timer_set);
        containerRunning = view.findViewById(R.id.container_timer_running);
        containerBottom = view.findViewById(R.id.container_timer_bottom);
        minusButton = view.findViewById(R.id.img_timer_minus);
        plusButton = view.findViewById(R.id.img_timer_plus);

        setTimerButton = view.findViewById(R.id.btn_set_timer);
        stopTimerButton = view.findViewById(R.id.btn_stop_timer);
        stopLabel = view.findViewById(R.id.stop_timer_label);
        seekBar = view.findViewById(R.id.timer);
        // Max 23 gives 24 positions, from 5 to 120 minutes.
        seekBar.setMax(23);
        seekBar.setOnSeekBarChangeListener(this);

        progressBar = view.findViewById(R.id.timer_circular_progress);
        bindClickListeners();
    }

    @Override
    protected void logWindowInsets(int leftInset, int topInset, int rightInset, int bottomInset, int orientation) {
        super.logWindowInsets(leftInset, topInset, rightInset, bottomInset, orientation);

        if (toolbar != null) {
            // Top padding equal to the inset keeps the toolbar below the status bar.
            toolbar.setPadding(0, topInset, 0, 0);
        }
        // update action button margins:
        if (setTimerButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) setTimerButton.getLayoutParams();
            // The set button sits 32 dp above the bottom inset in every orientation.
            params.bottomMargin = bottomInset + (int) UiHelper.dpToPx(32f, getActivity());
            setTimerButton.setLayoutParams(params);
        }
        if (stopTimerButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stopTimerButton.getLayoutParams();
            // The stop button gets 16 dp in landscape and 32 dp otherwise, above the bottom inset.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.bottomMargin = bottomInset + (int) UiHelper.dpToPx(16f, getActivity());
            } else {
                params.bottomMargin = bottomInset + (int) UiHelper.dpToPx(32f, getActivity());
            }
            stopTimerButton.setLayoutParams(params);
        }
        if (stopLabel != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stopLabel.getLayoutParams();
            params.setMarginStart((int) UiHelper.dpToPx(8f, getActivity()));
            params.setMarginEnd((int) UiHelper.dpToPx(8f, getActivity()));
            params.bottomMargin = bottomInset + (int) UiHelper.dpToPx(16f, getActivity());
            stopLabel.setLayoutParams(params);
        }
    }

    /**
     * Both groups are hidden so only the spinner shows until an observer picks one.
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        activeGroup.setVisibility(View.GONE);
        inactiveGroup.setVisibility(View.GONE);
    }
}
