/*
 * Sets a new password and then signs the user in, as a chain of three requests that each feed the
 * next. The password submission answers with a LoginResponse, whose token is stored before the
 * profile list is requested. The AllProfileResponse makes the first profile active and requests
 * user details. The PersonResponse stores the person's name and email and moves to the home
 * screen. onSuccessfulResponse routes each response by its type. The pendingNavigation flag
 * carries a screen-clearing step over to the next animate-in.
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

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.ProfileItem;
import app.events.ProfileListResult;
import app.prefs.AppPreferences;

import java.util.ArrayList;

public class ChangePasswordFragment2 extends ProgressFormFragment {

    private View rootView;

    private View contentView;
    private EditText passwordField;
    private KaiRequestFactory requestBuilder;
    /**
     * Set to true in onPersonLoaded. onBeforeAnimationStart reads it on the next animate-in,
     * repeats the clearing of other screens, and resets it to false.
     */
    private boolean pendingNavigation = false;
    private final int retryLimit = 4;

    @Override
    public void submit() {

        // Both checks use the trimmed text, and the empty check runs first so a blank field gets
        // the empty message. For example, "  ab " trims to "ab", whose length 2 is under 4, so it
        // gets the validation message.
        if (passwordField.getText().toString().trim().equals("")) {
            passwordField.setError(getString(R.string.empty));
            return;
        }

        if (passwordField.getText().toString().trim().length() < 4) {
            passwordField.setError(getString(R.string.password_validation));
            return;
        }

        showProgress();

        // The untrimmed text is sent, so surrounding spaces become part of the password.
        // requestBuilder is created in onViewCreated, so submit depends on the view having been
        // created.
        executeTask(requestBuilder.submitPassword(
                passwordField.getText().toString()));
    }

    /**
     * Last step of the chain. Navigation to home runs before the preferences are written, and it
     * runs even when the response holds no person.
     */
    public void onPersonLoaded(PersonResponse response) {

        hideProgress();

        NavigationWrapper.getInstance().showHomeOrNight();

        if (response.getPerson() != null) {
            AppPreferences.getInstance().setProfileName(response.getPerson().getName());
            AppPreferences.getInstance().setPersonEmail(response.getPerson().getEmail());
        }

        pendingNavigation = true;

        // Clears every other screen except this one, by its screen tag.
        NavigationWrapper.getInstance().clearOtherScreens(this.getScreenTag());

        getAnimationViewModel().prepareExitAnimation();

        onPauseToBackStack();

        // Turns off the timer blocking that onViewCreated turned on.
        shouldBlockTimer(false);

        NavigationWrapper.getInstance().setParentalScreen(false);

    }

    /**
     * Second step of the chain. A null or empty profile array skips storing and posting, but the
     * user details are still requested and the login stat still starts.
     */
    public void onProfilesLoaded(AllProfileResponse response) {

        if (response.getProfiles() != null && response.getProfiles().length > 0) {

            // The first profile in the array becomes the active one, and it is also the profile
            // posted in ProfileItem.
            Profile profile = response.getProfiles()[0];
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

        // Needs a parent fragment that is attached to an activity; a null parent here throws
        // NullPointerException.
        KaiUserStatIntentService.startLogin(getParentFragment().getActivity(), true, System.currentTimeMillis());
    }

    /**
     * First step of the chain. The new token is stored with NAuth before the session is cleared
     * and reset, and only then is the profile list requested.
     */
    private void onLoginSuccess(final LoginResponse response) {

        // With a null token the chain stops here and progress is hidden.
        if (response.authToken != null) {

            NAuth.getInstance().setToken(response.authToken);

            AppPreferences.getInstance().clearSession();
            AppPreferences.getInstance().resetSession();

            KaiRequestFactory factory = new KaiRequestFactory();
            executeTask(factory.listProfiles());
        } else {
            hideProgress();
        }
    }

    private void setupPasswordEditor() {

        passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
        });
    }

    @Override
    public String getScreenTag() {
        return "Change Password View";
    }

    @Override
    public void onBeforeAnimationStart(boolean animateIn) {
        if (animateIn) {
            // Each animate-in removes the verification screen's entries from navigation, whether
            // or not a login has finished.
            NavigationWrapper.getInstance().clearEntriesNamed("Verify Email View");

            if (pendingNavigation) {
                NavigationWrapper.getInstance().clearOtherScreens(this.getScreenTag());
                pendingNavigation = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_password, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Registration on the bus is paired with onResume. An exception here, such as
            // unregistering when not registered, is printed and ignored.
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
    public void onSuccessfulResponse(Object container) {

        // A null response or one of any other type is ignored, and progress is left as it is.
        if (container != null) {

            if (container instanceof LoginResponse) {
                onLoginSuccess((LoginResponse) container);
            } else if (container instanceof AllProfileResponse) {
                onProfilesLoaded((AllProfileResponse) container);
            } else if (container instanceof PersonResponse) {
                onPersonLoaded((PersonResponse) container);
            }
        }
    }

    @Override
    public void onUp() {
        SoftKeyboardManager.getInstance().hide(rootView);
        NavigationWrapper.getInstance().popBackStack();
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> fieldErrors) {

        hideProgress();

        // Each error overwrites the one before, so only the last error's code is shown. The code
        // is set as the error text directly, without a resource lookup.
        if (fieldErrors != null) {

            for (ValidationError fieldError : fieldErrors) {

                passwordField.setError(fieldError.errorCode);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        shouldCaneclRequestOnPause(false);

        contentView = view.findViewById(R.id.content);

        this.setChild(true);
        this.initTitleBar(view);
        this.setTitle(this.getString(R.string.reset_password));

        // Must run before setupPasswordEditor, because adjustLayoutForOrientation is what assigns
        // passwordField.
        adjustLayoutForOrientation();

        setupPasswordEditor();

        requestBuilder = new KaiRequestFactory();

        bindSubmitButton(view, R.id.btn_verify);

        // Blocking stays on until onPersonLoaded passes false.
        shouldBlockTimer(true);
    }

    @Override
    public void adjustLayoutForOrientation() {
        // Reads passwordField again and rebinds the submit button from rootView before the
        // superclass step, so both refer to the views rootView holds at that moment.
        passwordField = rootView.findViewById(R.id.text_password);

        bindSubmitButton(rootView, R.id.btn_verify);
        super.adjustLayoutForOrientation();
    }
}
