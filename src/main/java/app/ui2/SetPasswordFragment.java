/*
 * Fragment that collects a password, validates it locally and sends it through
 * ProfileSettingsViewModel to the URI passed as the server_uri argument. Each response of a chain
 * arrives through one observer: a login token triggers loading profiles, the profile list triggers
 * loading the person, and the person response stores the user's details and opens the add-child
 * wizard after clearing the activity's content. Progress is shown on submit and hidden on the last
 * step or on any error. The arguments bundle must be set through newInstance, since onViewCreated
 * and submitPassword read it without a null check.
 */
package app.ui2;

import app.screens.BaseFragment;
import app.screens.OrientationFragment;
import app.viewmodels.ProfileSettingsViewModel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class SetPasswordFragment extends OrientationFragment implements View.OnClickListener {

    private View signupButton;

    private EditText passwordField;

    private View loadingView;

    private TextView titleView;

    private Toolbar toolbar;
    /**
     * Scoped to this fragment and observed from onCreate, so responses arrive only while the
     * fragment is started.
     */
    private ProfileSettingsViewModel viewModel;

    private View contentView;

    public static SetPasswordFragment newInstance(Bundle args) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Bundle arguments;


    /**
     * Each branch handles one step of the chain, and the order of checks matters: a response wins
     * over errorResponse, which wins over validationErrors.
     */
    private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {

            if (viewModelBaseResponse.response != null) {
                if (viewModelBaseResponse.response instanceof LoginResponse) {
                    LoginResponse lResponse = (LoginResponse) viewModelBaseResponse.response;
                    // A login without a token ends the chain here and hides the progress
                    // indicator.
                    if (lResponse.authToken != null) {
                        //Login successful
                        // save auth token
                        NAuth.getInstance().setToken(lResponse.authToken);
                        // The next step arrives back in this observer as an AllProfileResponse.
                        viewModel.loadProfiles();
                    } else {
                        hideProgress();
                    }
                } else if (viewModelBaseResponse.response instanceof AllProfileResponse) {
                    AllProfileResponse pr = (AllProfileResponse) viewModelBaseResponse.response;
                    // A null or empty list leaves the stored profiles and current profile
                    // unchanged; otherwise the first profile, index 0, becomes current.
                    if (pr.getProfiles() != null && pr.getProfiles().length>0) {
                        diManager.getPreferences().saveProfiles(pr.getProfiles());
                        diManager.getPreferences().setCurrentProfile(pr.getProfiles()[0]);
                    }

                    // Loading the person continues the chain whether or not any profiles were
                    // returned.
                    viewModel.loadPerson();
                    KaiUserStatIntentService.startLogin(getActivity(), true, System.currentTimeMillis());
                } else if ((viewModelBaseResponse.response instanceof PersonResponse)) {
                    hideProgress();
                    PersonResponse p = (PersonResponse) viewModelBaseResponse.response;
                    diManager.getPreferences().setProfileName(p.getPerson().getName());
                    diManager.getPreferences().setPersonEmail(p.getPerson().getEmail());
                    viewModel.checkKeyVersion();
                    // Security was turned off in onCreate with disableSecurity; it is turned back
                    // on here, after the account details are saved.
                    setSecurityEnabledOnDemand(true,false);

                    Bundle args = new Bundle();
                    args.putLong("extra.profile.id", diManager.getPreferences().getCurrentProfile().getId());
                    // The welcome flow: after the time limit the wizard asks about another child.
                    args.putBoolean("extra.from.welcome.list", true);
                    // Clears the back stack, the container and all listener lists before the
                    // wizard opens, so this screen is not reachable with Back afterwards.
                    getDashboardActivity().resetContent();
                    getDashboardActivity().showAddChildWizardFragment(args);




                }
            } else if (viewModelBaseResponse.errorResponse != null) {
                hideProgress();
                // Retrying restarts at loadProfiles, not at saveSetting, so the password is not
                // sent again.
                handleError(viewModelBaseResponse.errorResponse.errorCode, viewModelBaseResponse.errorResponse.requestUrl, new BaseFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        viewModel.loadProfiles();
                    }
                });
            } else if (viewModelBaseResponse.validationErrors != null) {
                hideProgress();
                if (viewModelBaseResponse.validationErrors.size() > 0) {
                    ValidationError error = viewModelBaseResponse.validationErrors.get(0);
                    // Only the first validation error is shown, using its errorCode as the text.
                    passwordField.setError(error.errorCode);

                }
            }

        }
    };

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every listed IME action submits at once, without the four-character check that the
        // button runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_SEARCH:
                submitPassword();
                break;
        }

        // Return true if you have consumed the action, else false.
        return false;
    }

    private void onNavigationClick(View v) {
        // The pop is asynchronous, so the screen is removed after this click returns.
        getDashboardActivity().goBack();
    }
    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar becomes the activity's support action bar with its title hidden, and its
        // back icon pops the back stack.
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        return super.setupActionBar(view, savedInstanceState);
    }


    @Override
    protected String getScreenTag() {
        // Name under which this screen is identified in the screen-tag mechanism of
        // OrientationFragment.
        return "Set Password View";
    }

    @Override
    protected void hideProgress() {
        // Re-enables input and hides the loading view; showProgress does the reverse.
        passwordField.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        signupButton.setEnabled(true);


    }


    @Override
    public void onClick(View v) {
        // A tap on the signup button submits only when validatePassword passes.
        if (v.getId() == R.id.btn_signup) {
            if (validatePassword()) {
                submitPassword();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Reapplies the control_width dimension, which resources may define differently per
        // configuration, to the existing layout params without a new layout pass being requested
        // here.
        contentView.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
    }

    private void submitPassword() {
        showProgress();
        // The untrimmed text is sent, although validatePassword measured the trimmed text.
        viewModel.saveSetting(arguments.getString("server_uri"), passwordField.getText().toString());
    }


    private boolean validatePassword() {
        boolean valid = true;

        String password = passwordField.getText().toString().trim();


        // Counts characters after trimming: "  ab " trims to "ab", length 2, fails; "abcd" passes.
        // A pass also clears an earlier error.
        if (password.length() < 4) {
            passwordField.setError(getString(R.string.password_validation));
            valid = false;
        } else {
            passwordField.setError(null);
        }
        return valid;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the observer is registered, so security is already off when the first
        // response can arrive.
        disableSecurity();
        arguments = getArguments();
        viewModel = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
        viewModel.getResponses().observe(this, responseObserver);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        diManager.getKeyboardHelper().hide(passwordField);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = arguments.getString("server_uri");
        titleView = view.findViewById(R.id.title);
        // A server_uri containing "recover" shows the forgot-password title; any other value, or
        // none, shows the standard title.
        if (url != null && url.contains("recover")) {
            titleView.setText(getString(R.string.forgot_password));
        } else {
            titleView.setText(getString(R.string.password_title));
        }

        view.findViewById(R.id.btn_signup).setOnClickListener(this);

        passwordField = view.findViewById(R.id.text_password);
        passwordField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        loadingView = view.findViewById(R.id.btn_submit_loading);

        signupButton = view.findViewById(R.id.btn_signup);

        // The keyboard is opened for the password field here and hidden again in onPause.
        diManager.getKeyboardHelper().show(passwordField);
        contentView = view.findViewById(R.id.content);

    }
    @Override
    protected void logWindowInsets(int left,int top,int right, int bottom, int orientation) {

        super.logWindowInsets(left,top,right,bottom,orientation);
        if(toolbar!=null)
        {
            // Only the top padding is set, so the toolbar starts below the top inset; left, right
            // and bottom padding become 0.
            toolbar.setPadding(0,top,0,0);
        }
    }
    protected void showProgress() {
        // The field and button are disabled while a request runs, so the user cannot submit again
        // until hideProgress.
        passwordField.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        signupButton.setEnabled(false);
    }
}
