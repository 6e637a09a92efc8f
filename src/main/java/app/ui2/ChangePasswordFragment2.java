/*
 * Runs a password screen in which the entered password must be non-empty and at least four
 * characters after trimming before it goes to ProfileSettingsViewModel.loadSettingsByValue. One
 * observer, registered in onCreate, then drives a chain of responses. A LoginResponse with a token
 * replaces the stored auth state and triggers profile loading. An AllProfileResponse stores the
 * profiles and triggers a person load. A PersonResponse stores the person's details and opens
 * DashboardActivity. showProgress and hideProgress swap the submit button for a loading view,
 * disabling and re-enabling the field, so each path that ends the request calls hideProgress.
 */
package app.ui2;

import app.screens.BaseFragment;
import app.screens.NoOpFragment;
import app.viewmodels.ProfileSettingsViewModel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class ChangePasswordFragment2 extends NoOpFragment implements View.OnClickListener {
    private ProfileSettingsViewModel viewModel;
    private Toolbar toolbar;
    private TextView title;

    private final int stepCount = 4;

    private View contentView;
    private TextView passwordField;
    private CircularProgressButton submitButton;
    /**
     * Shown in place of submitButton while a request is running, and hidden again by hideProgress.
     */
    private View submitLoadingView;

    /**
     * Must run after passwordField is bound in onViewCreated. Each listed IME action, and IME_NULL
     * (which the platform sends for a hardware Enter key), submits the password. The listener
     * returns false, so the editor's default handling still runs.
     */
    private void setupPasswordEditor() {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    submitPassword();
                    handled = false;
                }
                return handled;
            }
        });
    }


    /**
     * Makes this fragment's toolbar the support action bar and hides its built-in title, since the
     * layout has its own title TextView. The cast requires the host to be an AppCompatActivity.
     */
    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDashboardActivity().goBack();
            }
        });
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Change Password View";
    }

    /**
     * Checks use the trimmed text, but the raw text, surrounding spaces included, is what gets
     * sent. For example, "  ab  " trims to "ab", whose length 2 is below 4, so password_validation
     * is shown and nothing is sent. "abcd" passes.
     */
    public void submitPassword() {
        if (passwordField.getText().toString().trim().equals("")) {
            passwordField.setError(getString(R.string.empty));
            return;
        } else if (passwordField.getText().toString().trim().length() < 4)
        {
            passwordField.setError(getString(R.string.password_validation));
            return;
        }
        // Disables input before the request so a second submit cannot start until the observer
        // calls hideProgress.
        showProgress();
        viewModel.loadSettingsByValue(passwordField.getText().toString());
    }

    /**
     * Resets the button to progress 0 with indeterminate mode off, so it reappears in its plain
     * state when hideProgress makes it visible.
     */
    public void showProgress() {
        passwordField.setEnabled(false);
        submitButton.setIndeterminateProgressMode(false);
        submitButton.setProgress(0);
        submitButton.setVisibility(View.GONE);
        submitLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        passwordField.setEnabled(true);
        submitButton.setIndeterminateProgressMode(false);
        submitButton.setProgress(0);
        submitButton.setVisibility(View.VISIBLE);
        submitLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_verify) {
            submitPassword();
        }

    }

    /**
     * Reapplies control_width after a configuration change because the dimension resource may
     * resolve to a different value. contentView is bound in onViewCreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contentView.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
    }

    /**
     * Each step of the chain triggers the next view-model call, so the order is login, then key
     * version and profiles, then person, then the dashboard.
     */
    private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse baseResponse) {
            if (baseResponse.response != null) {
                if (baseResponse.response instanceof LoginResponse) {
                    LoginResponse r = (LoginResponse) baseResponse.response;
                    // Without a token the chain stops here, and the controls are re-enabled for
                    // another attempt.
                    if (r.authToken != null)
                    {
                        // Clears the old auth state and preferences before storing the new token.
                        // The user agent is saved again because clearPreferences wipes it.
                        NAuth.getInstance().clear();
                        diManager.getPreferences().clearPreferences();
                        diManager.getPreferences().saveUserAgent();
                        NAuth.getInstance().setToken(r.authToken);

                        viewModel.checkKeyVersion();
                        viewModel.loadProfiles();
                    }
                    else
                    {
                        hideProgress();
                    }

                }
                else if (baseResponse.response instanceof AllProfileResponse) {
                    AllProfileResponse profileResponse = (AllProfileResponse)baseResponse.response;
                    if (profileResponse.getProfiles() != null
                            && profileResponse.getProfiles().length > 0) {
                        // The first profile in the array becomes the active one, and the profile
                        // is marked not dirty since it was just fetched. An empty or null array
                        // skips the saving but still continues the chain.
                        Profile p = profileResponse.getProfiles()[0];
                        diManager.getPreferences().saveProfiles(profileResponse.getProfiles());
                        diManager.getPreferences().saveActiveProfile(p);
                        diManager.getPreferences().setProfileDirty(false);
                    }
                    viewModel.loadPerson();
                    // Reports the login to KaiUserStatIntentService with the current time in
                    // milliseconds.
                    KaiUserStatIntentService.startLogin(getActivity(), true, System.currentTimeMillis());

                }
                else if (baseResponse.response instanceof PersonResponse) {
                    hideProgress();
                    PersonResponse r = (PersonResponse)baseResponse.response;
                    if (r.getPerson() != null) {
                        diManager.getPreferences().setProfileName(r.getPerson().getName());
                        diManager.getPreferences().setPersonEmail(r.getPerson().getEmail());
                    }

                    // The credential_update extra tells DashboardActivity that it was opened after
                    // this update.
                    Intent i = new Intent(getActivity(), DashboardActivity.class);
                    i.putExtra("credential_update", true);
                    startActivity(i);
                }
            }
            else if (baseResponse.errorResponse != null) {
                hideProgress();
                // A retry restarts the chain at profile loading rather than resubmitting the
                // password.
                handleError(baseResponse.errorResponse.errorCode, baseResponse.errorResponse.requestUrl, new BaseFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        viewModel.loadProfiles();
                    }
                });

            }
            else if (baseResponse.validationErrors != null) {
                hideProgress();
                // Only the first validation error is shown, and its errorCode is set directly as
                // the field's error text.
                if (baseResponse.validationErrors.size() > 0) {
                    ValidationError error = baseResponse.validationErrors.get(0);
                    passwordField.setError(error.errorCode);
                }
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_update_password, container, false);
        return parentView;
    }

    /**
     * The view model is scoped to this fragment and observed with the fragment as lifecycle owner,
     * so responses arrive only while it is active.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSecurity();
        viewModel = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
        viewModel.getResponses().observe(this, responseObserver);
    }

    /**
     * Pads the toolbar's top by the second argument, height. The toolbar is null until
     * setupActionBar runs, so the padding is skipped before then.
     */
    @Override
    protected void logWindowInsets(int width, int height, int height1, int height2, int height3) {
        super.logWindowInsets(width, height, height1, height2, height3);
        if (toolbar != null) {
            int topOffset = height;
            toolbar.setPadding(0, topOffset, 0, 0);
        }
    }

    /**
     * setupPasswordEditor is called only after passwordField is bound, because it attaches a
     * listener to that field.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.title);
        title.setText(getString(R.string.reset_password));
        passwordField = view.findViewById(R.id.text_password);
        submitLoadingView = view.findViewById(R.id.btn_submit_loading);
        submitButton = view.findViewById(R.id.btn_verify);
        submitButton.setOnClickListener(this);
        setupPasswordEditor();
        contentView = view.findViewById(R.id.content);
    }


    /**
     * Hides the soft keyboard from the password field whenever the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        diManager.getKeyboardHelper().hide(passwordField);

    }

}
