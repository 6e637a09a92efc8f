/*
 * Verifies the code a user receives, for sign-up, password recovery or two-factor login. submit
 * first fetches the Firebase Cloud Messaging token asynchronously, then posts the code and token
 * to url, choosing the two-factor login call or the plain verification call by a flag. Replies
 * come back through onSuccessfulResponse and are handled by type. A ReferenceResponse either opens
 * a question screen or leaves this screen. A LoginResponse stores the token and starts the profile
 * request, then the person request, which ends on the home screen. url and twoFactorEnabled come
 * from setters and are carried across recreation through the saved instance state.
 */
package app.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.LoginCompleteEvent;
import app.events.ProfileItem;
import app.events.ProfileListResult;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.resources.ResourceLookup;

import java.util.ArrayList;

public class VerifyEmailFragment extends ProgressFormFragment implements SetPasswordFragment.ParentScreen {

    private View rootView;

    private View contentView;
    private View notifyText;
    private EditText codeInput;
    private KaiRequestFactory requestBuilder;
    /**
     * Target of the code submission. Its contents choose the screen title and how a
     * ReferenceResponse is handled. handleReference calls contains on it, so it must be set by
     * then.
     */
    private String url;

    private boolean twoFactorEnabled = false;
    /**
     * When true, up resets navigation to home instead of doing the default up handling.
     */
    private boolean backToStack = false;
    private VerifyEmailCallback previousFragment;
    private Logger log = Logger.forClass(VerifyEmailFragment.class);


    public void setTwoFactorEnabled(boolean twoFactorEnabled) {
        this.twoFactorEnabled = twoFactorEnabled;
    }

    /**
     * A failed token fetch returns without sending anything and hides progress.
     */
    private void onTokenReceived(Task<String> task) {

        // A failed token fetch sends nothing and hides the progress shown by submit.
        if (!task.isSuccessful()) {
            hideProgress();
            return;
        }

        String token = task.getResult();

        new StringBuilder().append("Refreshed token: ").append(token);

        // The flag chooses the request: loginWithCode for two-factor login, verifyLoginCode
        // otherwise. Both get the url, the code exactly as typed, and the token.
        if (twoFactorEnabled) {
            log.debug("UNITY_TEST", "onProcess step:: url::  " + url);
            executeTask(new KaiRequestFactory().loginWithCode(url, codeInput.getText().toString(), token));
        } else {
            executeTask(new KaiRequestFactory().verifyLoginCode(url, codeInput.getText().toString(), token));
        }
    }

    @Override
    public void submit() {
        showProgress();

        // The token arrives asynchronously; a listener added without an executor runs on the main
        // thread, which is where onTokenReceived then runs.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> VerifyEmailFragment.this.onTokenReceived(task));
    }

    public String getUrl() {
        return url;
    }

    private void handleLogin(final LoginResponse response) {

        if (response.authToken != null) {

            // The stored cookie is cleared before the new token is stored, and the session is
            // cleared and reset before the profiles are requested.
            NAuth.getInstance().clearCookie();
            NAuth.getInstance().setToken(response.authToken);

            AppPreferences.getInstance().clearSession();
            AppPreferences.getInstance().resetSession();

            // Progress stays shown through the profile and person requests that follow;
            // onPersonLoaded is what finally hides it.
            this.showProgress();

            executeTask(new KaiRequestFactory().listProfiles());
        } else {
            hideProgress();
        }
    }

    private void handleReference(ReferenceResponse response) {
        hideProgress();
        // A plain substring test decides the case. A url containing "signup" goes on to the
        // question screen with this fragment as its parent screen. Any other url pops this screen,
        // shows the page and stops blocking the timer.
        if (url.contains("signup")) {
            NavigationWrapper.getInstance().showQuestion(response.ref.uri, this);
        } else {
            NavigationWrapper.getInstance().popAndShowPage();
            onPauseToBackStack();
            shouldBlockTimer(false);
        }
    }

    /**
     * Last step after login. Unlike the null check in the password screen, this reads getPerson
     * without one, so a response with no person throws NullPointerException.
     */
    public void onPersonLoaded(PersonResponse response) {

        AppPreferences.getInstance().setProfileName(response.getPerson().getName());
        AppPreferences.getInstance().setPersonEmail(response.getPerson().getEmail());

        // The login-complete event is posted before navigating home and clearing the other
        // screens.
        BusProvider.getInstance().postToUIThread(new LoginCompleteEvent());

        NavigationWrapper.getInstance().showHomeOrNight();
        NavigationWrapper.getInstance().clearOtherScreens(VerifyEmailFragment.this.getScreenTag());

        getAnimationViewModel().prepareExitAnimation();

        NavigationWrapper.getInstance().setParentalScreen(false);

        VerifyEmailFragment.this.hideProgress();
    }

    public void onProfilesLoaded(AllProfileResponse response) {

        // A null or empty profile array skips storing and posting, but the user details request
        // and the login stat still go out.
        if (response.getProfiles() != null && response.getProfiles().length > 0) {

            final Profile profile = response.getProfiles()[0];
            AppPreferences.getInstance().saveProfiles(response.getProfiles());
            AppPreferences.getInstance().setProfileList(response);
            AppPreferences.getInstance().saveActiveProfile(profile);
            AppPreferences.getInstance().setProfileDirty(false);

            ProfileItem profileItem = new ProfileItem();
            profileItem.setProfile(profile);

            BusProvider.getInstance().postToUIThread(profileItem);
            BusProvider.getInstance().postToUIThread(new ProfileListResult(true, response));
        }

        KaiRequestFactory builder = new KaiRequestFactory();
        executeTask(builder.getUserDetails());

        // Needs a parent fragment attached to an activity; a null parent throws
        // NullPointerException.
        KaiUserStatIntentService.startLogin(getParentFragment().getActivity(), true, System.currentTimeMillis());
    }

    public void setLoginCallback(final LoginFragment.LoginCallback callback) {
    }

    public void setPreviousFragment(VerifyEmailCallback previousFragment) {
        this.previousFragment = previousFragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getScreenTag() {
        return "Verify Email View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the fragment's existing view when there is one, instead of inflating a new
        // layout.
        if (getView() == null) {
            return inflater.inflate(R.layout.fragment_verify, container, false);
        }
        return getView();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys are read back in onViewCreated when the fragment is recreated.
        savedInstanceState.putBoolean("two_fact_key", twoFactorEnabled);
        savedInstanceState.putString("url_key", url);
    }

    @Override
    public void onSuccessfulResponse(Object container) {

        if (container != null) {

            if (container instanceof ReferenceResponse) {
                handleReference((ReferenceResponse) container);
            }

            if (container instanceof LoginResponse) {
                handleLogin((LoginResponse) container);
            }

            if (container instanceof AllProfileResponse) {
                onProfilesLoaded((AllProfileResponse) container);
            }

            if (container instanceof PersonResponse) {
                onPersonLoaded((PersonResponse) container);
            }
        }
    }

    @Override
    public void onUp() {
        if (backToStack) {
            NavigationWrapper.getInstance().resetToHome();
        } else {
            super.onUp();
        }
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> fieldErrors) {
        hideProgress();

        if (fieldErrors != null) {
            for (ValidationError fieldError : fieldErrors) {
                // Each error replaces the one before, so only the last one is shown; the code is
                // resolved by name to string text.
                codeInput.setError(ResourceLookup.getInstance().getStringByName(fieldError.errorCode));
            }
        }
    }

    /**
     * The same keyboard actions as the other forms hide the keyboard and submit. Returning false
     * leaves the event for the default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            SoftKeyboardManager.getInstance().hide(rootView);
            submit();
        }
        return false;
    }

    private void setupEditorAction() {
        codeInput.setOnEditorActionListener((v, actionId, event) -> VerifyEmailFragment.this.onEditorAction(v, actionId, event));
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // rootView is assigned here because onCreateView does not store it, and
        // adjustLayoutForOrientation and the editor action both read it.
        this.rootView = view;

        shouldCaneclRequestOnPause(false);

        // Restored values replace whatever the setters gave before recreation.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url_key");
            twoFactorEnabled = savedInstanceState.getBoolean("two_fact_key");
            log.debug("UNITY_TEST", "create state in verificaiton fragment " + url + " " + twoFactorEnabled);
        }

        contentView = view.findViewById(R.id.content);

        this.setChild(true);
        this.initTitleBar(view);

        // With no url, no title is set. A url containing "recover" gets the forgot-password title
        // even when two-factor is on. Otherwise the flag picks login when true and sign-up when
        // false.
        if (getUrl() != null) {
            setTitle(getUrl().contains("recover") ? getString(R.string.forgot_password) :
                    twoFactorEnabled ? getString(R.string.login) : getString(R.string.signup));
        }
        // Must run before setupEditorAction, because adjustLayoutForOrientation is what assigns
        // codeInput.
        adjustLayoutForOrientation();

        setupEditorAction();

        requestBuilder = new KaiRequestFactory();

        // Blocking is turned off in the non-signup branch of handleReference.
        shouldBlockTimer(true);
    }

    @Override
    public void adjustLayoutForOrientation() {
        // Reads the views again from rootView and rebinds the submit button before the superclass
        // step, so they refer to rootView's current views.
        codeInput = rootView.findViewById(R.id.text_code);
        notifyText = rootView.findViewById(R.id.text_verification_notify);

        bindSubmitButton(rootView, R.id.btn_verify);
        super.adjustLayoutForOrientation();
    }

    /**
     * Declares no methods. SignUpFragment implements it, and setPreviousFragment accepts any
     * implementation.
     */
    public interface VerifyEmailCallback {
    }

}
