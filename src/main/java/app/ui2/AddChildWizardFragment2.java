/*
 * Asks whether to add another child and, on either answer, shows a busy state and asks
 * SessionViewModel for data. The result comes back through the responses LiveData observed from
 * onCreate. onProfileResponse then branches on the response type: a single profile is saved and
 * opened in the child-name setting screen, while a profile list is saved, its first entry made
 * active and the dashboard restarted. showProgress and hideProgress bracket each request by
 * toggling the loading view and both buttons, so the views bound in onViewCreated must exist
 * before any click or response arrives.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.utils.UiHelper;

import app.viewmodels.SessionViewModel;
import app.ui.ToastHelper;

public class AddChildWizardFragment2 extends OrientationFragment implements View.OnClickListener {

    private View yesButton;

    private View noButton;

    private View loadingView;

    private View consentView;

    private Toolbar toolbar;

    private TextView titleView;

    private SessionViewModel viewModel;

    /**
     * Forwards every emitted response to onProfileResponse; it is registered against the
     * fragment's lifecycle in onCreate, so it stops receiving once the fragment is destroyed.
     */
    private Observer<ViewModelBaseResponse> responseObserver = baseResponse -> onProfileResponse(baseResponse);

    private void onProfileResponse(ViewModelBaseResponse baseResponse) {
        // Leaves the busy state before branching, so the buttons come back whatever the outcome,
        // including a response with no payload, error or validation list.
        hideProgress();

        if (baseResponse.response != null) {
            if (baseResponse.response instanceof SingleProfileResponse) {
                SingleProfileResponse response = (SingleProfileResponse)baseResponse.response;
                // Stores the returned profile locally before any navigation happens.
                diManager.getPreferences().saveProfile(response.getProfile());
                // Unwinds the back stack to the child-name setting entry first, then
                // navigateToProfile pushes a screen for the returned profile's id on top of it.
                getDashboardActivity().popBackStackNowTo(ChildNameSettingFragment.class.getName());
                navigateToProfile(response.getProfile().getId());
            } else if (baseResponse.response instanceof AllProfileResponse) {
                AllProfileResponse response = (AllProfileResponse)baseResponse.response;
                diManager.getPreferences().saveProfiles(response.getProfiles());
                // The profile at index 0 becomes the active one, so this branch relies on the
                // returned list holding at least one entry.
                diManager.getPreferences().saveActiveProfile(response.getProfiles()[0]);
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // Marks the dashboard launch as coming from sign-up.
                intent.putExtra("from_sign_up", true);
                startActivity(intent);
            }
        } else if (baseResponse.errorResponse != null) {
            showErrorToast(baseResponse.errorResponse.errorCode, baseResponse.errorResponse.requestUrl);
        } else if (baseResponse.validationErrors != null && baseResponse.validationErrors.size() > 0) {
            ToastHelper.showToastWithDuration(getActivity(), getResources().getString(R.string.profile_limit_exceed), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the child-name setting screen for the given id and flags it as reached from the
     * welcome list.
     */
    private void navigateToProfile(long profileId) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra.profile.id", profileId);
        bundle.putBoolean("extra.from.welcome.list", true);
        getDashboardActivity().showChildNameSettingFragment(bundle, false);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar is installed as the support action bar before super runs, so super
        // configures this toolbar; the up arrow is then turned off.
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = super.setupActionBar(view, savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        return actionBar;
    }

    @Override
    protected String getScreenTag() {
        return "Add Another Child Wizard View";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
        yesButton.setEnabled(true);
        noButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Both answers start a request and disable the buttons until onProfileResponse runs; yes
        // calls refresh, no calls loadProfiles, and the response type that comes back decides
        // which branch is taken there.
        if (view.getId() == R.id.btn_yes) {
            showProgress();
            viewModel.refresh();
        } else if (view.getId() == R.id.btn_no) {
            showProgress();
            viewModel.loadProfiles();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the width because the dimension resource can resolve to a different value under
        // the new configuration; the cast truncates the float to whole pixels.
        noButton.getLayoutParams().width = (int)getActivity().getResources().getDimension(R.dimen.parent_consent_double_btn_width);
        yesButton.getLayoutParams().width = (int)getActivity().getResources().getDimension(R.dimen.parent_consent_double_btn_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
        viewModel.getResponses().observe(this, responseObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wizard_add_another_child, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.add_child));

        consentView = view.findViewById(R.id.tv_consent_msg);

        yesButton = view.findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(this);
        noButton = view.findViewById(R.id.btn_no);
        noButton.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading);
    }

    @Override
    protected void logWindowInsets(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int largestPaddingBottom) {
        super.logWindowInsets(paddingLeft, paddingTop, paddingRight, paddingBottom, largestPaddingBottom);
        if (toolbar != null) {
            toolbar.setPadding(0, paddingTop, 0, 0); //Only top padding is needed
        }

        if (consentView != null) {
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) consentView.getLayoutParams());
            // Each side margin is the window inset plus a fixed 24dp gutter; for example a 30px
            // left inset with 24dp converting to 72px gives a 102px start margin.
            layoutParams.setMarginStart(paddingLeft + (int) UiHelper.dpToPx(24.0F, getActivity()));
            layoutParams.setMarginEnd(paddingRight + (int) UiHelper.dpToPx(24.0F, getActivity()));
            consentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Counterpart of hideProgress; disabling both buttons keeps a second tap from starting another
     * request while one is pending.
     */
    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        yesButton.setEnabled(false);
        noButton.setEnabled(false);
    }

}
