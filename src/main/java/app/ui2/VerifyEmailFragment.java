/*
 * Checks an emailed verification code during log-in, sign-up or password recovery. submitCode
 * sends the code along with the server_uri argument, and the single verifyObserver handles the
 * replies in sequence. A reference reply leads to the set-password or change-password screen. A
 * login reply stores the token and loads profiles, then the person, and finally restarts
 * DashboardActivity. showProgress locks input while a request runs and hideProgress restores it;
 * the launch arguments, read once in onCreate, choose the title, the sign-up flag and which
 * request submitCode sends.
 */
package app.ui2;

import app.screens.BaseFragment;
import app.screens.NoOpFragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.util.ContentUtils;
import app.viewmodels.PushTokenViewModel;
import app.resources.ResourceLookup;
import app.prefs.AppPreferences;

public class VerifyEmailFragment extends NoOpFragment implements View.OnClickListener {
    private View verifyButton;
    private TextView notifyText;
    private EditText codeInput;
    /**
     * Address shown in the prompt and highlighted by setNoticeText.
     */
    private String profileEmail;
    /**
     * Launch arguments from newInstance, captured in onCreate; every later read assumes they are
     * present.
     */
    private Bundle arguments;
    private View contentView;

    private Toolbar toolbar;

    private TextView titleView;

    private View submitLoading;

    private PushTokenViewModel verifyViewModel;

    /**
     * One observer serves every step, and the reply's type decides the next one. Progress stays
     * shown across the login, profiles and person chain until the person reply arrives.
     */
    private Observer<ViewModelBaseResponse> verifyObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            if (response.response != null) {
                if (response.response instanceof ReferenceResponse) {
                    hideProgress();
                    ReferenceResponse verifyResponse = (ReferenceResponse) response.response;
                    String serverUri = arguments.getString("server_uri");

                    // A server_uri containing signup means a new account, so the returned
                    // reference uri is passed on for setting a first password. Any other uri,
                    // including an empty one, goes to change password.
                    if (!TextUtils.isEmpty(serverUri) && serverUri.contains("signup")) {
                        DashboardActivity dashboardActivity = getDashboardActivity();
                        Bundle bundle = new Bundle();
                        bundle.putString("server_uri", verifyResponse.ref.uri);

                        // The back stack is popped before the next screen is shown, in both
                        // branches.
                        dashboardActivity.popBackStackNowTo(null);
                        dashboardActivity.showSetPasswordFragment(bundle);
                    } else {
                        DashboardActivity dashboardActivity = getDashboardActivity();
                        dashboardActivity.popBackStackNowTo(null);
                        dashboardActivity.showChangePasswordFragment2();
                    }
                } else if (response.response instanceof LoginResponse) {
                    LoginResponse loginResponse = (LoginResponse) response.response;

                    if (loginResponse.authToken != null) {
                        // The old cookie is cleared before the new token is set, then profiles are
                        // loaded with that token while progress stays visible. Without a token the
                        // chain stops and input is re-enabled.
                        NAuth.getInstance().clearCookie();
                        NAuth.getInstance().setToken(loginResponse.authToken);

                        verifyViewModel.loadProfiles();
                    } else {
                        hideProgress();
                    }
                } else if (response.response instanceof AllProfileResponse) {
                    AllProfileResponse allProfiles = (AllProfileResponse)response.response;

                    // With no profiles nothing is saved, but the person is still loaded. Otherwise
                    // the first profile becomes active and the profile data is marked as not
                    // dirty.
                    if (allProfiles.getProfiles() != null
                            && allProfiles.getProfiles().length > 0) {
                        Profile activeProfile = allProfiles.getProfiles()[0];

                        diManager.getPreferences().saveProfiles(allProfiles.getProfiles());
                        diManager.getPreferences().saveActiveProfile(activeProfile);
                        AppPreferences.getInstance().setProfileDirty(false);
                    }

                    verifyViewModel.loadPerson();
                    // The login stat service is started with the current time once profiles
                    // arrive.
                    KaiUserStatIntentService.startLogin(getActivity(), true, System.currentTimeMillis());
                } else if (response.response instanceof PersonResponse) {
                    hideProgress();

                    PersonResponse userResponse = (PersonResponse) response.response;
                    diManager.getPreferences().setProfileName(userResponse.getPerson().getName());
                    diManager.getPreferences().setPersonEmail(userResponse.getPerson().getEmail());

                    // Once name and email are stored, the dashboard is started again with
                    // login_success set.
                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    intent.putExtra("login_success", true);
                    startActivity(intent);
                }
            } else if (response.errorResponse != null) {
                hideProgress();
                // The retry action re-requests the profile list.
                handleError(response.errorResponse.errorCode, response.errorResponse.requestUrl, new BaseFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        verifyViewModel.loadProfiles();
                    }
                });
            } else if (response.validationErrors != null) {
                hideProgress();

                // Only the first validation error is shown, as the code field's error text, looked
                // up by its error code name. An empty list only re-enables input.
                if (response.validationErrors.size() > 0) {
                    ValidationError error = response.validationErrors.get(0);
                    codeInput.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
                }
            }
        }
    };

    /**
     * Colors profileEmail inside the notice with cpb_red through ContentUtils; the notice must
     * already contain the address, as the prompt built in onViewCreated does.
     */
    private void setNoticeText(CharSequence noticeText) {
        SpannableString spannableString = new SpannableString(noticeText);
        ContentUtils.colorSpans(getContext(), spannableString, new String[] { profileEmail }, R.color.cpb_red);
        notifyText.setText(spannableString);
    }

    /**
     * Expected arguments are server_uri, one of from_login, from_signup or from_recovery, and
     * extra_email_address.
     */
    public static Fragment newInstance(Bundle args) {
        VerifyEmailFragment verifyEmailFragment = new VerifyEmailFragment();
        verifyEmailFragment.setArguments(args);

        return verifyEmailFragment;
    }

    /**
     * Any of five keyboard actions submits a non-empty code after clearing the field's error, and
     * an empty code is ignored. Returning false leaves the event unconsumed, so the editor's
     * default handling still runs.
     */
    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO) {
            if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                codeInput.setError(null);

                submitCode();
            }
        }

        return false;
    }

    private void onNavigationClick(View view) {
        getDashboardActivity().goBack();
    }

    /**
     * Locks input, then sends the code with server_uri. Log-in registers the device, while any
     * other entry (sign-up or recovery) unregisters it; the reply arrives in verifyObserver.
     */
    private void submitCode() {
        showProgress();

        String serverUri = arguments.getString("server_uri");

        if (arguments.getBoolean("from_login")) {
            verifyViewModel.registerDevice(serverUri, codeInput.getText().toString());
        } else {
            verifyViewModel.unregisterDevice(serverUri, codeInput.getText().toString());
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Verify Email View";
    }

    /**
     * Re-enables input after a request. The loader is hidden here, the reverse of
     * showProgress.
     */
    @Override
    protected void hideProgress() {
        codeInput.setEnabled(true);

        verifyButton.setEnabled(true);
        verifyButton.setVisibility(View.VISIBLE);

        submitLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The verify button submits the code.
        if (v.getId() == R.id.btn_verify) {
            submitCode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On a configuration change the content width is re-read from control_width, so the value
        // for the new configuration applies.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = (int) (getActivity().getResources().getDimension(R.dimen.control_width));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the keyboard for whatever view has focus when this screen is created.
        diManager.getKeyboardHelper().hide(requireActivity().getCurrentFocus());
        // Reached from log-in, sign-up and recovery, where no parent password can be asked for.
        disableSecurity();

        // Arguments are read once here; onViewCreated and submitCode use this copy.
        arguments = getArguments();

        verifyViewModel = ViewModelProviders.of(this).get(PushTokenViewModel.class);
        // Observed for the fragment's lifecycle, so replies keep arriving while the fragment
        // exists.
        verifyViewModel.getResponses().observe(this, verifyObserver);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses.
        diManager.getKeyboardHelper().hide(codeInput);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int actionBarSize) {
        super.logWindowInsets(left, top, right, bottom, actionBarSize);

        // Only the toolbar takes an inset, as top padding.
        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);

        // from_login is checked first, so it wins if several flags are set. Log-in clears the
        // sign-up flag, sign-up sets it, and recovery leaves it unchanged; with no flag set, the
        // layout's own title stays.
        if (arguments.getBoolean("from_login")) {
            titleView.setText(getString(R.string.login));

            diManager.getPreferences().setSignUp(false);
        } else if (arguments.getBoolean("from_signup")) {
            diManager.getPreferences().setSignUp(true);

            titleView.setText(getString(R.string.signup));
        } else if (arguments.getBoolean("from_recovery")) {
            titleView.setText(getString(R.string.forgot_password));
        }

        profileEmail = arguments.getString("extra_email_address");

        notifyText = view.findViewById(R.id.text_verification_notify);
        // The prompt is formatted with the email, then setNoticeText redraws it with the address
        // highlighted.
        notifyText.setText(getString(R.string.prompt_verification, profileEmail));

        submitLoading = view.findViewById(R.id.btn_submit_loading);

        verifyButton = view.findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(this);

        codeInput = view.findViewById(R.id.text_code);
        // The keyboard opens on the code field straight away.
        diManager.getKeyboardHelper().show(codeInput);
        codeInput.setOnEditorActionListener((v, actionId, event) -> onCodeEditorAction(v, actionId, event));

        setNoticeText(notifyText.getText());

        contentView = view.findViewById(R.id.content);
    }

    /**
     * Locks the field and button and shows the loader. INVISIBLE keeps the button's layout space,
     * so nothing shifts when the button and loader swap.
     */
    protected void showProgress() {
        codeInput.setEnabled(false);

        verifyButton.setEnabled(false);
        verifyButton.setVisibility(View.INVISIBLE);

        submitLoading.setVisibility(View.VISIBLE);
    }
}
