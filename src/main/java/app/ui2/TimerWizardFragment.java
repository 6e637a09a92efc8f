/*
 * Asks whether to limit play time for the profile whose id arrives in the arguments. Choosing no
 * limit moves straight on. Choosing a limit shows a confirmation dialog whose OK sends a request
 * through ProfileListViewModel; the profile LiveData observed from onCreate then calls
 * onTimerResponse, which moves on once a response arrives. proceedToNext picks the next screen
 * from the welcome-list flag. Arguments are read in onCreate and the profile is looked up in
 * onViewCreated, so both must have run before a button is pressed.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.utils.UiHelper;

import app.viewmodels.ProfileListViewModel;

public class TimerWizardFragment extends OrientationFragment implements View.OnClickListener {

    /**
     * The bundle should carry extra.profile.id and may carry extra.from.welcome.list; both are
     * read later from the stored arguments.
     */
    public static TimerWizardFragment newInstance(Bundle extras) {
        TimerWizardFragment fragment = new TimerWizardFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private ProfileListViewModel viewModel;

    private View notLimitButton;

    private View limitButton;

    private AlertDialog limitDialog;

    private View loadingView;

    private View consentView;

    private Profile profile;

    private TextView titleView;

    private Toolbar toolbar;

    /**
     * Evaluates to 2700 and is passed unchanged as the first argument of
     * loadProfileByIdAndProfile.
     */
    private final long timeoutMillis = 45 * 60;

    private Bundle arguments;

    private Observer<ViewModelBaseResponse> responseObserver = baseResponse -> onTimerResponse(baseResponse);

    /**
     * Any non-null response advances the wizard; only errorResponse is reported, and a response
     * with neither field set just ends the busy state.
     */
    private void onTimerResponse(ViewModelBaseResponse baseResponse) {
        hideProgress();

        if (baseResponse.response != null) {
            proceedToNext();
        } else if (baseResponse.errorResponse != null) {
            showErrorToast(baseResponse.errorResponse.errorCode, baseResponse.errorResponse.requestUrl);
        }
    }

    /**
     * The dialog and button id go unused; the stored profile and the fixed value go to the view
     * model, and the reply comes back through onTimerResponse.
     */
    private void onConfirmLimit(DialogInterface dialog, int id) {
        showProgress();
        viewModel.loadProfileByIdAndProfile(timeoutMillis, profile);
    }

    private void proceedToNext() {
        // getBoolean yields false when the flag is absent, which picks the else branch. From the
        // welcome list the whole back stack is cleared (null target) and the add-another-child
        // question follows; otherwise the stack unwinds to the child-name setting entry and this
        // profile's details open.
        if (arguments.getBoolean("extra.from.welcome.list")) {
            getDashboardActivity().popBackStackNowTo(null);
            getDashboardActivity().showAddChildWizardFragment2();
        } else {
            getDashboardActivity().popBackStackNowTo(ChildNameSettingFragment.class.getName());

            Bundle bundle = new Bundle();
            bundle.putLong("extra.profile.id", profile.getId());
            getDashboardActivity().showChildDetailsFragment(bundle);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (!visible) {
            // Dismissing the dialog when the screen is hidden keeps it from lingering over the
            // next screen, where OK would still start a request for this profile.
            if (limitDialog != null && limitDialog.isShowing()) {
                limitDialog.dismiss();
            }
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Timer Wizard View";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
        notLimitButton.setEnabled(true);
        limitButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_not_limit_time) {
            // No limit skips the request entirely, so the buttons are not disabled on this path.
            proceedToNext();
        } else if (view.getId() == R.id.btn_limit_time) {
            // The dialog offers only OK; each tap builds a fresh dialog and stores it in
            // limitDialog, so only the latest one is tracked for dismissal.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.timer_wizard_alert_text))
                    .setPositiveButton(R.string.ok, (dialog, which) -> onConfirmLimit(dialog, which));

            limitDialog = builder.create();
            limitDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        notLimitButton.getLayoutParams().width = (int)getActivity().getResources().getDimension(R.dimen.parent_consent_double_btn_width);
        limitButton.getLayoutParams().width = (int)getActivity().getResources().getDimension(R.dimen.parent_consent_double_btn_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so proceedToNext and onViewCreated read the same bundle.
        arguments = getArguments();
        viewModel = ViewModelProviders.of(this).get(ProfileListViewModel.class);
        viewModel.getProfileLiveData().observe(this, responseObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wizard_timer, container, false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button navigates back, but the result of super is still what gets returned.
        if (id == android.R.id.home) {
            getDashboardActivity().goBack();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.enable_timer));

        consentView = view.findViewById(R.id.tv_consent_msg);

        notLimitButton = view.findViewById(R.id.btn_not_limit_time);
        notLimitButton.setOnClickListener(this);

        limitButton = view.findViewById(R.id.btn_limit_time);
        limitButton.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading);

        // getLong returns 0 when the id is absent; the lookup happens here, so proceedToNext and
        // the limit request depend on this view having been created.
        profile = diManager.getPreferences().getProfileById(arguments.getLong("extra.profile.id"));
    }

    @Override
    protected void logWindowInsets(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int largestPaddingBottom) {
        super.logWindowInsets(paddingLeft, paddingTop, paddingRight, paddingBottom, largestPaddingBottom);

        if (toolbar != null) {
            toolbar.setPadding(0, paddingTop, 0, 0); //Only top padding is needed
        }

        if (consentView != null) {
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) consentView.getLayoutParams());
            // Each side margin is the window inset plus a fixed 24dp gutter; for example a zero
            // inset with 24dp converting to 72px gives a 72px margin.
            layoutParams.leftMargin = paddingLeft + (int) UiHelper.dpToPx(24.0F, getActivity());
            layoutParams.rightMargin = paddingRight + (int) UiHelper.dpToPx(24.0F, getActivity());
            consentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Counterpart of hideProgress; both buttons stay disabled until onTimerResponse runs, so the
     * limit request cannot be sent twice.
     */
    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        notLimitButton.setEnabled(false);
        limitButton.setEnabled(false);
    }

}
