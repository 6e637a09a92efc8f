/*
 * Parent menu screen: it lists child profile names read from stored preferences and greets the
 * parent by name once a user-details request succeeds. Button taps turn into navigation, external
 * links or logout handling. Requests go out through executeTask and come back through
 * onSuccessfulResponse, which hands person and logout responses to their handlers. Both onResume
 * and a return from the back stack refetch user details when a token is available; only the
 * back-stack path also reloads child names and may resume the clock.
 */
package app.account2;

import app.screens.BaseScreenFragment;
import app.screens.MessageDialog;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.clock.ClockController;
import app.ui.DebouncedClickListener;
import app.ui.ToastHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.gson.Gson;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.requests.LogoutResponse;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;

public class ParentMenuFragment extends BaseScreenFragment implements View.OnClickListener {

    private Button parentAccountButton;
    private Button subscriptionButton;
    private Button privacyButton;
    private Button feedbackButton;
    private Button appSettingsButton;
    private Button logOutButton;
    private Button followUsButton;
    private Button parentGuideButton;
    private TextView childProfilesView;
    private TextView childNameView;
    /**
     * Web address of the page, which getFacebookUri returns as is or wraps in a deep link; the id
     * below forms the older deep-link form.
     */
    public static String facebookPageUrl = "https://www.facebook.com/examplepage";
    public static String facebookPageId = "examplepage";
    private MessageDialog errorDialog;
    private AppCompatImageButton menuButton;

    private boolean pendingUpdate = false;

    @Override
    public String getScreenTag() {
        return "Parent Menu View";
    }

    /**
     * Dismisses any dialog left from an earlier visit, then asks for user details only when a
     * token exists. The answer reaches handlePersonResponse and sets the greeting title.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        if (NAuth.getInstance().isTokenAvailable()) {
            KaiRequestFactory factory = new KaiRequestFactory();
            executeTask(factory.getUserDetails());
        }
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        setParentalScreen(true);
        // Refreshes the child names label from the stored profile list on every back-stack return.
        loadChildNames();

        if (NAuth.getInstance().isTokenAvailable()) {
            KaiRequestFactory factory = new KaiRequestFactory();
            executeTask(factory.getUserDetails());

            // The clock is resumed only when the home screen is not showing, and on a separate
            // thread rather than the calling one.
            if (!NavigationWrapper.getInstance().isHomeShowing()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ClockController.getInstance().resumeIfPaused();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * Dispatches by view id, so the label text does not decide the target. Both child labels open
     * the night mode screen, subscription opens notifications, privacy the license, feedback help,
     * and app settings the reward screen. Parent account does nothing without a token, and unknown
     * ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.child_profiles:
            case R.id.tv_child_name:
                NavigationWrapper.getInstance().showNightModeScreen();
                break;
            case R.id.parent_account:
                if (NAuth.getInstance().isTokenAvailable()) {
                    NavigationWrapper.getInstance().showAboutScreen();
                }
                break;
            case R.id.subscription:
                NavigationWrapper.getInstance().showNotificationScreen();
                break;
            case R.id.privacy:
                NavigationWrapper.getInstance().showLicense();
                break;
            case R.id.feedback:
                NavigationWrapper.getInstance().showHelpScreen();
                break;
            case R.id.follow_us:
                openFacebookPage();
                break;
            case R.id.app_settings:
                NavigationWrapper.getInstance().showRewardScreen();
                break;
            case R.id.btn_parent_guide:
                openParentGuide("");
                break;
            case R.id.log_out:
                NavigationWrapper.getInstance().showLogOut();
                break;
            default:
                break;
        }
    }

    private Logger logger = Logger.forClass(ParentMenuFragment.class);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle state) {
        return layoutInflater.inflate(R.layout.layout_parent_main_menu, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParentalScreen(true);
        setChild(true);
        initTitleBar(view);
        //disable menu on top
        menuButton = view.findViewById(R.id.wa_menu_option);
        menuButton.setVisibility(View.INVISIBLE);
        // Gives the base class the content container and loading view before any request from
        // onResume can start.
        setContentView(view, R.id.button_container);
        setProgressView(view, R.id.loading);

        childProfilesView = view.findViewById(R.id.child_profiles);
        parentAccountButton = view.findViewById(R.id.parent_account);
        subscriptionButton = view.findViewById(R.id.subscription);
        privacyButton = view.findViewById(R.id.privacy);
        feedbackButton = view.findViewById(R.id.feedback);
        followUsButton = view.findViewById(R.id.follow_us);
        appSettingsButton = view.findViewById(R.id.app_settings);
        logOutButton = view.findViewById(R.id.log_out);
        childNameView = view.findViewById(R.id.tv_child_name);
        parentGuideButton = view.findViewById(R.id.btn_parent_guide);

        // Each view gets its own DebouncedClickListener wrapping this fragment, so all taps end in
        // onClick and are told apart there by id.
        childProfilesView.setOnClickListener(new DebouncedClickListener(this));
        parentAccountButton.setOnClickListener(new DebouncedClickListener(this));
        subscriptionButton.setOnClickListener(new DebouncedClickListener(this));
        privacyButton.setOnClickListener(new DebouncedClickListener(this));
        feedbackButton.setOnClickListener(new DebouncedClickListener(this));
        followUsButton.setOnClickListener(new DebouncedClickListener(this));
        appSettingsButton.setOnClickListener(new DebouncedClickListener(this));
        logOutButton.setOnClickListener(new DebouncedClickListener(this));
        parentGuideButton.setOnClickListener(new DebouncedClickListener(this));
        childNameView.setOnClickListener(new DebouncedClickListener(this));

        loadChildNames();
    }

    /**
     * Builds the child names label from the profile list JSON kept in preferences. It parses the
     * JSON with Gson into AllProfileResponse and joins every non-empty name with a comma and
     * space. For profiles named Ana, an empty name and Ben, the label reads "Ana, Ben". A missing
     * or empty list, or one with no usable names, falls back to the default_child_names string.
     */
    private void loadChildNames() {
        String profiles = AppPreferences.getInstance().getProfileList();
        String childNames = "";
        if(profiles!=null && !profiles.isEmpty()){
            Gson gson = new Gson();
            AllProfileResponse profileResponse = gson.fromJson(profiles,AllProfileResponse.class);

            for(Profile profile: profileResponse.getProfiles()){
                String addName = "";
                if(profile.getName()!=null && !profile.getName().isEmpty()){
                    addName = profile.getName();
                    // The separator goes in only once a name is already present, so the label
                    // never starts or ends with a comma.
                    if(childNames.length()>0){
                        childNames = childNames.concat(", ");
                    }
                    childNames = childNames.concat(addName);
                }

            }
        }
        if(childNames.isEmpty()){
            childNames = getString(R.string.default_child_names);
        }
        childNameView.setText(childNames);
    }


    /**
     * Null responses and any type other than PersonResponse or LogoutResponse are ignored.
     */
    @Override
    public void onSuccessfulResponse(Object response) {
        if (response == null) {
            return;
        }

        if (response instanceof PersonResponse) {
            handlePersonResponse((PersonResponse) response);
        } else if (response instanceof LogoutResponse) {
            handleLogoutResponse((LogoutResponse) response);
        }
    }

    /**
     * Only the name feeds the greetings format string, and the title becomes that formatted
     * greeting.
     */
    private void updateTitle(String value, String email) {
        setTitle(getString(R.string.greetings,value));
    }

    /**
     * Opens the link chosen by getFacebookUri with ACTION_VIEW. If no installed activity can
     * handle it, the stack trace is printed and a long no-app toast is shown instead of the
     * exception propagating.
     */
    public void openFacebookPage() {
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookUri(getContext());
            facebookIntent.setData(Uri.parse(facebookUrl));
            startActivity(facebookIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showToastWithDuration(getContext(), getContext().getString(R.string.no_app_found), Toast.LENGTH_LONG);
        }
    }

    public String getFacebookUri(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo("com.facebook.katana", 0);
            versionCode = packageInfo.versionCode;
            boolean activated = mPackageManager.getApplicationInfo("com.facebook.katana", 0).enabled;
            if (activated) {
                if (versionCode >= 3002850) { //newer versions of fb app
                    return "fb://facewebmodal/f?href=" + facebookPageUrl;
                } else { //older versions of fb app
                    return "fb://page/" + facebookPageId;
                }
            } else {
                return facebookPageUrl; //normal web url
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookPageUrl; //normal web url
        }
    }


    /**
     * Opens the parental guide document at its fixed address with ACTION_VIEW, falling back to the
     * same no-app toast as openFacebookPage.
     */
    public void openParentGuide(String url) {
        try {
            Intent guideIntent= new Intent(Intent.ACTION_VIEW);
            guideIntent.setData(Uri.parse("http://files.example/docs/ParentalGuide.pdf"));
            startActivity(guideIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.showToastWithDuration(getContext(), getContext().getString(R.string.no_app_found), Toast.LENGTH_LONG);
        }
    }

    /**
     * On success, clears the auth token and the stored session, then moves to the welcome flow. On
     * failure, hides the progress view and shows a logout error dialog.
     */
    public void handleLogoutResponse(LogoutResponse response){
        if(response.isSuccess()){
            NAuth.getInstance().clearToken();
            AppPreferences.getInstance().clearSession();
            AppPreferences.getInstance().resetSession();

            // Navigation happens only when the token is really gone and the profile id has
            // returned to 0 after the reset.
            if (NAuth.getInstance().getToken() == null && AppPreferences.getInstance().getProfileId() == 0) {
                NavigationWrapper.getInstance().showWelcomeFlow();
            }

        }else{

            hideProgress();
            // The dialog is shown only while this screen is the current one, so a late failure
            // does not appear over another screen.
            if (NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
                MessageDialog.create(getActivity(), getString(R.string.logout_error))
                        .show(getFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Caches the person's name and email in preferences and puts the name in the greeting title.
     * getPerson() is read four times, so the response must carry a non-null person.
     */
    public void handlePersonResponse(PersonResponse response){

        AppPreferences.getInstance().setProfileName(response.getPerson().getName());
        AppPreferences.getInstance().setPersonEmail(response.getPerson().getEmail());
        updateTitle(response.getPerson().getName(), response.getPerson().getEmail());
    }


}
