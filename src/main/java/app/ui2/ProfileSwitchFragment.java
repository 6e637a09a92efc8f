/*
 * Lists the user's profiles in a grid and switches the active profile when one is picked.
 * SettingsViewModel.loadProfiles runs on resume and whenever the screen becomes visible, and
 * profilesObserver saves the returned profiles and refills the adapter. Picking a profile stores
 * it in selectedProfile and requests its timer status. timerStatusObserver then records a time-up
 * flag, saves the selection as the active profile and reloads the profiles. On that reload the
 * selection matches the active profile, so profilesObserver clears selectedProfile and leaves the
 * screen; selectedProfile is the state linking the two responses.
 */
package app.ui2;

import app.screens.BaseScoreFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.util.Arrays;
import java.util.List;

import app.viewmodels.ProfileListViewModel;
import app.viewmodels.SettingsViewModel;

import app.ui.adapters.ProfileSwitcherAdapter;

public class ProfileSwitchFragment extends BaseScoreFragment implements View.OnClickListener, ProfileSwitcherAdapter.ProfileSelectListener {
    private ProfileSwitcherAdapter profileAdapter;
    private MyRecyclerView recyclerView;
    private View loadingView;
    private CircularProgressButton manageButton;
    private TextView titleView;
    private SettingsViewModel profilesViewModel;
    private ProfileListViewModel profileChangeViewModel;
    /**
     * Time-up is set true only when the response succeeded, timerInfo is present, the tracker is
     * on and the remaining duration is exactly 0. For example, tracker on with 0 remaining gives
     * true, while tracker on with 5 remaining, or tracker off with 0, gives false. Every other
     * case stores false.
     */
    private Observer<ViewModelBaseResponse> timerStatusObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            // Runs before any branch, so the spinner is hidden on success and on error alike.
            hideProgress();
            if (response.response != null) {
                TimerStatusResponse timerStatusResponse = (TimerStatusResponse) response.response;
                if (timerStatusResponse.getResponse().isSuccess()) {
                    TimerInfo timerInfo = timerStatusResponse.getResponse().getTimerInfo();
                    if (timerInfo != null) {
                        if (timerInfo.getTrackerOn() && timerInfo.getRemainingDuration() == 0) {
                            diManager.getPreferences().setTimeUp(true);
                        } else {
                            diManager.getPreferences().setTimeUp(false);
                        }
                    } else {
                        diManager.getPreferences().setTimeUp(false);
                    }
                } else {
                    diManager.getPreferences().setTimeUp(false);
                }

                if (selectedProfile != null) {
                    // The selection must be saved as active before the reload below, so that
                    // profilesObserver sees it as current and closes the screen.
                    diManager.getPreferences().saveActiveProfile(selectedProfile);
                }
                profilesViewModel.loadProfiles();
            } else if (response.errorResponse != null) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            }
        }
    };

    /**
     * Clearing before addAll replaces the contents, so repeated loads do not duplicate profiles.
     */
    private void updateAdapter(List<Profile> profileList) {
        profileAdapter.clear();
        profileAdapter.addAll(profileList);
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            showProgress();
            profilesViewModel.loadProfiles();
        }
    }

    @Override
    protected void applyScoreState() {
        // Action 6 is sent when the score is locked or disabled, and action 0 otherwise.
        if (diManager.getPreferences().isScoreLocked() || !diManager.getPreferences().isScoreEnabled()) {
            getDashboardActivity().handleAction(6);
        } else {
            getDashboardActivity().handleAction(0);
        }
    }

    private Observer<ViewModelBaseResponse> profilesObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (response.response != null) {
                AllProfileResponse allProfileResponse = (AllProfileResponse) response.response;
                // A null or empty profile array leaves both the stored profiles and the adapter
                // unchanged.
                if (allProfileResponse.getProfiles() != null && allProfileResponse.getProfiles().length > 0) {
                    diManager.getPreferences().saveProfiles(allProfileResponse.getProfiles());
                    // once the selected profile is the current one, close the switcher
                    if(selectedProfile == null || selectedProfile.getId().longValue() != diManager.getPreferences().getActiveProfile().getId().longValue()) {
                        // Reached when nothing is selected or the selection is not yet the active
                        // profile. Ids are compared with longValue, so equal ids held in different
                        // Long objects still match.
                        updateAdapter(Arrays.asList(allProfileResponse.getProfiles()));
                    } else {
                        // Cleared before leaving, so a later load (for example on resume)
                        // refreshes the list instead of closing the screen again.
                        selectedProfile = null;
                        getDashboardActivity().goBack();
                    }
                }
            } else if (response.errorResponse != null) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            } else if (response.validationErrors != null && response.validationErrors.size() > 0) {
                ValidationError showError = response.validationErrors.get(0);
            }
        }
    };
    private Profile selectedProfile;

    @Override
    public void onProfileSelected(Profile profile) {
        // Stored before the request so timerStatusObserver can save it as the active profile.
        selectedProfile = profile;

        // show progress
        showProgress();

        profileChangeViewModel.loadProfilesFor(profile);
    }

    @Override
    protected String getScreenTag() {
        return "Profile Switch View";
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ps_manage) {
            getDashboardActivity().showChildProfileListFragment();
        } else if (v.getId() == R.id.root_container) {
            getDashboardActivity().goBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profilesViewModel = ViewModelProviders.of(this)
                .get(SettingsViewModel.class);
        profilesViewModel.getResponses().observe(this, profilesObserver);
        profileChangeViewModel = ViewModelProviders.of(this).get(ProfileListViewModel.class);
        // Profile-change responses go to timerStatusObserver. Profile-list responses go to
        // profilesObserver.
        profileChangeViewModel.getProfileLiveData().observe(this, timerStatusObserver);
        profileAdapter = new ProfileSwitcherAdapter(getContext(), diManager.getImageLoader(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_profile_switch2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if the fragment is visible when resumed. Becoming visible later is handled
        // by onVisibilityChanged.
        if (isVisible()) {
            showProgress();
            profilesViewModel.loadProfiles();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // Up to 10 off-screen item views are kept, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.profile_switcher_span_count),
                GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(profileAdapter);


        // Must be bound before showProgress or hideProgress run, since both use it without a null
        // check.
        loadingView = view.findViewById(R.id.ps_loading);

        manageButton = view.findViewById(R.id.btn_ps_manage);
        manageButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_title);

        view.findViewById(R.id.root_container).setOnClickListener(this);
    }

    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

}
