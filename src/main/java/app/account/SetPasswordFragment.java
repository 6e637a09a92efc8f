/*
 * Lets the user set a password for userName, then logs in and loads the account. submit enforces a
 * minimum length and sends loginWithPassword. A LoginResponse with a token stores it in NAuth and
 * requests the profile list. The AllProfileResponse saves the first profile, posts
 * ProfileListResult, requests user details and starts the login stat service. The PersonResponse
 * saves the name and email and navigates to the welcome screen. userDetailsRequested lets the bus
 * subscriber skip a second details request, and setUserName must be called before the view is
 * created because onViewCreated calls userName.contains.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.ProfileListResult;
import app.prefs.AppPreferences;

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
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SetPasswordFragment extends ProgressFormFragment  {
    /**
     * Bundle key under which userName is saved and restored.
     */
    private static String KEY_URL = "key_url";
    /**
     * Compared with the trimmed length: "  ab  " trims to 2 and is rejected, while "abcd" passes.
     */
    private final int minPasswordLength = 4;
    private String userName;
    private EditText passwordField;
    private KaiRequestFactory presenter;
    private ParentScreen parentScreen;
    private View rootView;
    private View contentView;
    /**
     * Set once the person details are saved; after that onUp does nothing.
     */
    private boolean profileSaved = false;
    /**
     * Set by handleProfilesResponse so onProfileListEvent does not issue a second user details
     * request.
     */
    private boolean userDetailsRequested = false;

    @Override
    public String getScreenTag() {
        return "Set Password View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_password, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // The restored name replaces the one from the setter; it must not be null because the
            // title choice below calls contains on it.
            this.userName = savedInstanceState.getString(KEY_URL);
        }

        contentView = view.findViewById(R.id.content);

        setChild(true);
        initTitleBar(view);
        // A userName containing "recover" gets the forgot-password title; any other name gets the
        // normal password title.
        setTitle(userName.contains("recover") ? getString(R.string.forgot_password) : getString(R.string.password_title));

        this.passwordField = view.findViewById(R.id.text_password);
        bindSubmitButton(view, R.id.btn_signup);

        presenter = new KaiRequestFactory();

        adjustLayoutForOrientation();
    }

    @Override
    public void onUp() {
        // Before the profile is saved, going back removes two back stack entries; after saving,
        // back is ignored.
        if (!profileSaved) {
            SoftKeyboardManager.getInstance().hide(rootView);
            NavigationWrapper.getInstance().popBackStack();
            NavigationWrapper.getInstance().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration lasts only while resumed, so onProfileListEvent receives events only in
        // that window; an exception here is printed and resume continues.
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void onValidationError(ArrayList<ValidationError> errors) {
        hideProgress();
        if (errors != null) {
            for (ValidationError item : errors) {
                this.passwordField.setError(item.errorCode);
            }
        }
    }

    @Override
    public void onSuccessfulResponse(Object responseObject) {
        if (responseObject != null) {
            if (responseObject instanceof LoginResponse) {
                handleLoginResponse((LoginResponse) responseObject);
            } else if (responseObject instanceof AllProfileResponse) {
                handleProfilesResponse((AllProfileResponse) responseObject);
            } else if (responseObject instanceof PersonResponse) {
                handlePersonResponse((PersonResponse) responseObject);
            }
        }
    }

    private void handleLoginResponse(LoginResponse response) {
        // A null token means login failed: the spinner is hidden and no further requests are made.
        if (response.authToken != null) {
            NAuth.getInstance().setToken(response.authToken);
            KaiRequestFactory requestFactory = new KaiRequestFactory();
            executeTask(requestFactory.listProfiles());
        } else {
            hideProgress();
        }
    }

    @Subscribe
    public void onProfileListEvent(ProfileListResult request) {
        // Requests details only for a successful result that arrives before handleProfilesResponse
        // has set the flag.
        if (request.isSuccess() && !userDetailsRequested) {
            executeTask(new KaiRequestFactory().getUserDetails());
            // getParentFragment() must be non-null, because the activity for the stat service is
            // taken from the parent.
            KaiUserStatIntentService.startLogin(this.getParentFragment().getActivity(), true, System.currentTimeMillis());
        }
    }

    public void handleProfilesResponse(AllProfileResponse response) {
        // With null or empty profiles nothing is saved and no event is posted, but user details
        // are still requested below.
        if (response.getProfiles() != null
                && response.getProfiles().length > 0) {
            // Only the first profile in the array becomes the active one.
            Profile profile = response.getProfiles()[0];
            AppPreferences.getInstance().saveActiveProfile(profile);
            AppPreferences.getInstance().setProfileDirty(false);

            // This event reaches onProfileListEvent, which skips the user details request and the
            // stat service start because they are already done below.
            BusProvider.getInstance().postToUIThread(new ProfileListResult(true, response));
        }

        userDetailsRequested = true;
        KaiRequestFactory requestFactory = new KaiRequestFactory();
        executeTask(requestFactory.getUserDetails());

        KaiUserStatIntentService.startLogin(this.getParentFragment().getActivity(), true, System.currentTimeMillis());
    }

    @Override
    public void submit() {
        String password = this.passwordField.getText().toString();
        // Only the length check uses the trimmed text; the untrimmed text is sent with the login
        // request.
        if (password.trim().length() < minPasswordLength) {
            this.passwordField.setError(getString(R.string.password_validation));
            return;
        }
        showProgress();
        executeTask(presenter.loginWithPassword(userName, this.passwordField.getText().toString()));
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, this.userName);
    }

    public void setParentScreen(ParentScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    /**
     * Expects getPerson() to be non-null; both name and email are stored before navigating.
     */
    public void handlePersonResponse(PersonResponse personResponse) {
        AppPreferences.getInstance().setProfileName(personResponse.getPerson().getName());
        AppPreferences.getInstance().setPersonEmail(personResponse.getPerson().getEmail());
        // Set before navigating so a later onUp is ignored.
        profileSaved = true;
        // Shows home or night first, then removes other screens while keeping this tag, then shows
        // the welcome screen and clears the parental flag.
        NavigationWrapper.getInstance().showHomeOrNight();
        NavigationWrapper.getInstance().clearOtherScreens(getScreenTag());
        NavigationWrapper.getInstance().showWelcomeScreen();
        NavigationWrapper.getInstance().setParentalScreen(false);
    }

    /**
     * Declares no methods; setParentScreen only stores an instance of it.
     */
    public interface ParentScreen {
    }
}
