/*
 * Gates parent-only screens behind the account password: the user types it and submits through the
 * login button or a keyboard action, both calling UserViewModel.checkPassword. The observer
 * registered in onCreate receives the result; a passed check activates the session, tells the host
 * activity through Callbacks and goes back, while a failed check or validation error is shown on
 * the input field. Leaving through the toolbar navigation button or isSelectionMode locks the
 * session and reports cancellation instead. The host activity is cast to Callbacks, so it must
 * implement that interface.
 */
package app.ui2;

import app.screens.ResumableFragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.servicewrappers.models.CheckCredentialsResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.speech.Phrases;
import app.util.SoundEffects;
import app.viewmodels.UserViewModel;

public class PasswordPromptFragment extends ResumableFragment implements View.OnClickListener {

    private EditText passwordInput;

    private View loadingView;

    private View loginButton;

    private View forgetButton;

    private View privacyButton;

    private TextView versionText;

    private UserViewModel viewModel;

    private String sessionKey;

    private Toolbar toolbar;

    private TextView titleView;

    private View contentView;

    /**
     * Ends the busy state first, then casts the payload to CheckCredentialsResponse, so this view
     * model's responses must carry that type here.
     */
    private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {

        @Override
        public void onChanged(@Nullable ViewModelBaseResponse baseResponse) {
            hideProgress();
            if (baseResponse.response != null) {
                CheckCredentialsResponse response = (CheckCredentialsResponse) baseResponse.response;
                if (response.isOk()) {
                    onCredentialsVerified();
                } else {
                    passwordInput.setError(getString(R.string.invalid_password));
                }
            } else if (baseResponse.errorResponse != null) {
                showErrorToast(baseResponse.errorResponse.errorCode, baseResponse.errorResponse.requestUrl);
            } else if (baseResponse.validationErrors != null && baseResponse.validationErrors.size() > 0) {
                // Only the first validation error is surfaced, and its errorCode string is used
                // directly as the field message.
                passwordInput.setError(baseResponse.validationErrors.get(0).errorCode);
            }
        }
    };

    /**
     * Implemented by the host activity; onPasswordVerified follows session activation and
     * onCancelled follows session lock.
     */
    public interface Callbacks {
        void onPasswordVerified();

        void onCancelled();
    }

    /**
     * Treats go, done, search, next and IME_NULL (also sent for a hardware Enter key) as submit,
     * and ignores the action when the field is empty. Always returns false, so the event is not
     * consumed and the editor's default handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL) {
            if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                SoundEffects.playClick(requireContext());
                passwordInput.setError(null);
                showProgress();
                viewModel.checkPassword(passwordInput.getText().toString());
            }
        }
        return false;
    }

    private void onNavigationClick(View v) {
        SoundEffects.playClick(requireContext());
        returnToPrevious();
    }

    /**
     * The session is locked before the host is told, so it is already locked when the host's
     * onCancelled runs; the prompt is then popped.
     */
    private void returnToPrevious() {
        passwordInput.setEnabled(false);
        passwordInput.setEnabled(true);
        diManager.session().lock();
        ((Callbacks)getActivity()).onCancelled();

        getDashboardActivity().goBack();
    }

    /**
     * Activates the session before notifying the host, so onPasswordVerified runs with the session
     * already active, then pops this prompt.
     */
    private void onCredentialsVerified() {
        diManager.session().activate();
        ((Callbacks)getActivity()).onPasswordVerified();

        getDashboardActivity().goBack();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // When hidden, the keyboard is dismissed, frog talking and all speech are stopped, and the
        // field error is cleared so it is not shown on return.
        if (!visible) {
            diManager.getKeyboardHelper().hide(passwordInput);
            getDashboardActivity().stopFrogTalking();
            getDashboardActivity().stopAllSpeech();

            if (passwordInput != null) {
                passwordInput.setError(null);
            }
        } else {
            // When shown, the session is paused and the activity is allowed to rotate to any
            // sensor orientation.
            getDashboardActivity().pauseSession();

            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    protected String getScreenTag() {
        return "Password Prompt View";
    }

    @Override
    protected void hideProgress() {
        // Re-enables the field as well as the buttons, mirroring showProgress; the privacy button
        // is left enabled by both.
        passwordInput.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        forgetButton.setEnabled(true);
    }

    @Override
    protected void logWindowInsets(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int largestPaddingBottom) {
        super.logWindowInsets(paddingLeft, paddingTop, paddingRight, paddingBottom, largestPaddingBottom);
        if (toolbar != null)
            toolbar.setPadding(0, paddingTop, 0, 0); //Only top padding is needed
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The navigation icon cancels the prompt, which locks the session, rather than only going
        // back.
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parents-only notice is spoken only on first creation, not when the fragment is
        // recreated from saved state.
        if (savedInstanceState == null) {
            getDashboardActivity().speakAndShow(Phrases.PARENTS_ONLY_NOTICE);
        }

        if (getScreenTag() != null && savedInstanceState == null) {
            // Logs navigation with the current wall-clock time under this screen's tag, likewise
            // only on first creation.
            KaiUserStatIntentService.startLogNavigation(getActivity(), System.currentTimeMillis(), getScreenTag());
        }
    }

    @Override
    public void onClick(View view) {
        // Every tap plays a click, even a login tap with an empty field that submits nothing.
        SoundEffects.playClick(requireContext());

        if (view.getId() == R.id.btn_forget) {
            getDashboardActivity().showForgotPasswordFragment();
        } else if (view.getId() == R.id.btn_login) {
            // Same submit path as onEditorAction: empty input is ignored; otherwise the old error
            // is cleared and the check starts.
            if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                passwordInput.setError(null);
                showProgress();
                viewModel.checkPassword(passwordInput.getText().toString());
            }
        } else if (view.getId() == R.id.tvPrivacyPolicy) {
            Bundle bundle = new Bundle();
            // Opens the privacy policy with flags marking it as reached from parental control.
            bundle.putBoolean("is_privacy_policy", true);
            bundle.putBoolean("from_parental_control", true);
            getDashboardActivity().showPolicyTermsFragment(bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the content width because the dimension resource can differ under the new
        // configuration; the cast truncates to whole pixels.
        contentView.getLayoutParams().width = (int)getActivity().getResources().getDimension(R.dimen.control_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        viewModel.getResponses().observe(this, responseObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_prompt, container, false);

        return root;
    }

    /**
     * Each call cancels the prompt through returnToPrevious and then reports true.
     */
    @Override
    public boolean isSelectionMode() {
        returnToPrevious();
        return true;
    }

    @Override
    public void onDestroy() {
        diManager.getAssetLoader().cancelLoad(sessionKey);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.password_prompt_title));

        passwordInput = view.findViewById(R.id.text_password);
        loadingView = view.findViewById(R.id.btn_submit_loading);
        versionText = view.findViewById(R.id.txt_app_version);
        versionText.setText(getString(R.string.version_string, "2.2.102"));

        forgetButton = view.findViewById(R.id.btn_forget);
        forgetButton.setOnClickListener(this);

        loginButton = view.findViewById(R.id.btn_login);
        privacyButton = view.findViewById(R.id.tvPrivacyPolicy);
        loginButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        // Requests the soft keyboard for the password field as soon as the view exists.
        diManager.getKeyboardHelper().show(passwordInput);

        passwordInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        contentView = view.findViewById(R.id.content);

    }

    /**
     * Disables the field and both action buttons while a check is in flight so the same password
     * cannot be submitted twice; hideProgress undoes this on any response.
     */
    protected void showProgress() {
        passwordInput.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        forgetButton.setEnabled(false);
    }

}
