/*
 * Time-up screen that forces landscape and night mode when shown, shows the active profile and
 * asks ProfileListViewModel for a timer status. The observer stores in preferences whether time is
 * still up, and leaves the screen after 150 ms when it is not. A local broadcast, registered only
 * between onStart and onStop, triggers the same exit when the stored flag is false and the
 * fragment is still visible. Buttons open timer settings for the active profile or the profile
 * switcher.
 */
package app.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.ui2.TimerSettingsFragment;
import app.viewmodels.ProfileListViewModel;

public class TimeUpFragment extends GameScoreFragment {

  private AppCompatImageView profileIconView;
  private TextView profileNameView;
  private ProfileListViewModel profileViewModel;
  private LocalBroadcastManager localBroadcastManager;

  private View rootView;
  private ConstraintLayout constraintLayout;

  /**
   * Reacts to status-update broadcasts using only the stored preference, not the broadcast's
   * contents.
   */
  private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (!diManager.getPreferences().isTimesUp()) {
        // Visibility is checked when the delayed task runs, so a screen hidden within the 150 ms
        // is not exited.
        handler.postDelayed(() -> {
          if (isVisible()) {
            getDashboardActivity().exitTimeUp();
          }
        }, 150);
      }
    }
  };

  /**
   * The live data carries a timer status despite the profile name, so the response is cast to
   * TimerStatusResponse.
   */
  private Observer<ViewModelBaseResponse> statusObserver = response -> {
    if (response.response != null) {
      TimerStatusResponse timerStatusResponse = (TimerStatusResponse)response.response;
      if (timerStatusResponse.getResponse().isSuccess()) {
        TimerInfo timerInfo = timerStatusResponse.getResponse().getTimerInfo();
        if (timerInfo != null) {
          // Time is up only when tracking is on and exactly zero time remains; e.g. tracker on
          // with 30 left stores false and the screen exits.
          if (timerInfo.getTrackerOn() && timerInfo.getRemainingDuration() == 0) {
            diManager.getPreferences().setTimeUp(true);
          } else {
            diManager.getPreferences().setTimeUp(false);
          }
        } else {
          diManager.getPreferences().setTimeUp(false);
          // A missing timer info schedules its own exit, in addition to the one queued below once
          // the flag reads false.
          handler.postDelayed(() -> refreshStatusAfterDelay(), 150);
        }
      } else {
        diManager.getPreferences().setTimeUp(false);
      }

      if (!diManager.getPreferences().isTimesUp()) {
        handler.postDelayed(() -> refreshStatusAfterDelayRetry(), 150);
      }
    } else if (response.errorResponse != null) {
      showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
    }
  };

  /**
   * Both delayed helpers only leave the time-up screen through the dashboard.
   */
  private void refreshStatusAfterDelay() {
    getDashboardActivity().exitTimeUp();
  }

  private void refreshStatusAfterDelayRetry() {
    getDashboardActivity().exitTimeUp();
  }

  /**
   * Expects an active profile in preferences, whose id is handed to the timer settings screen.
   */
  private void onTimeUpButtonClick(View view) {
    UiHelper.debounceClick(view, handler);
    Bundle bundle = new Bundle();
    bundle.putLong(TimerSettingsFragment.EXTRA_PROFILE_ID, diManager.getPreferences().getActiveProfile().getId());
    getDashboardActivity().showTimerSettingsFragment(bundle);
  }

  private void bindProfile() {
    Profile profile = diManager.getPreferences().getActiveProfile();
    if (profile != null) {
      diManager.getImageLoader().loadImage(profile.getProfileIconUrl(), profileIconView, R.drawable.ic_icon_child_profile_avatar);
      profileNameView.setText(profile.getName());
    }
  }

  /**
   * Every time the screen becomes visible, the profile view is rebound and a fresh status load
   * starts; hiding only stops the frog's speech.
   */
  @Override
  protected void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (visible) {
      getDashboardActivity().showNightMode();
      requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      bindProfile();
      profileViewModel.loadProfilesFor(diManager.getPreferences().getActiveProfile());
    } else {
      getDashboardActivity().stopFrogTalking();
    }
  }

  /**
   * Left empty so this screen does not re-enable the host's navigation.
   */
  @Override
  protected void enableHostNavigation() {

  }

  @Override
  protected void applyScoreState() {
    // Acts only while the stored time-up flag is set.
    if (diManager.getPreferences().isTimesUp()) {
      getDashboardActivity().handleAction(6);
    }
  }

  @Override
  public String getScreenTag() {
    return "Time Up View";
  }

  @Override
  protected void hideProgress() {

  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    profileViewModel = ViewModelProviders.of(this).get(ProfileListViewModel.class);
    profileViewModel.getProfileLiveData().observe(this, statusObserver);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_timesup, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Matched by the unregister in onStop, so broadcasts only arrive while the fragment is
    // started.
    localBroadcastManager.registerReceiver(statusReceiver, new IntentFilter("action.times.up.status.updated"));
  }

  @Override
  public void onStop() {
    super.onStop();
    localBroadcastManager.unregisterReceiver(statusReceiver);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rootView = view;
    profileIconView = view.findViewById(R.id.profile_img_dashboard);
    profileNameView = view.findViewById(R.id.tv_profile_name);
    constraintLayout = view.findViewById(R.id.timeUpConstLayout);

    view.findViewById(R.id.btn_time_up).setOnClickListener(view1 -> onTimeUpButtonClick(view1));

    view.findViewById(R.id.profile_img_dashboard).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UiHelper.debounceClick(view, handler);
        getDashboardActivity().showProfileSwitcher();
      }
    });
    // Closes any soft keyboard left open by the previous screen.
    InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(constraintLayout.getWindowToken(), 0);
  }
}
