/*
 * Shows the parent menu: a three-row list (profile row, list row, main menu row) whose adapter
 * calls back into this fragment for every menu action. Switching child profile runs in two steps.
 * onProfileSelected stores selectedProfile and asks the timer view model for that profile's timer
 * status. timerObserver then records whether time is up, saves the profile as active and reloads
 * all profiles, and profilesObserver saves the list and leaves the screen once the active profile
 * equals selectedProfile. The other callbacks play a click and open dashboard screens, a language
 * picker sheet or external pages.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ParentMenuItem;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.timer.TimerInfo;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.util.ArrayList;

import app.viewmodels.AppViewModel;
import app.viewmodels.ProfileListViewModel;
import app.ui.adapters.ParentMenuAdapter;
import app.util.SoundEffects;
import app.prefs.AppPreferences;
import app.ui.ToastHelper;

public class ParentMenuFragment extends OrientationFragment implements ParentMenuAdapter.ParentMenuListener {

    /**
     * Web address of the page opened by onOpenReports; it is also the fallback when the Facebook
     * app is missing or disabled, and it is wrapped inside the newer-app deep link.
     */
    public static String facebookPageUrl = "https://www.facebook.com/exampleapp";
    /**
     * Page name used only in the deep link built for older Facebook app builds.
     */
    public static String facebookPageName = "exampleapp";

    private ParentMenuAdapter menuAdapter;
    /**
     * Profile the parent tapped to switch to. It is set in onProfileSelected and compared with the
     * stored active profile in profilesObserver to tell when the switch has finished; it is not
     * cleared afterwards.
     */
    private Profile selectedProfile;
    /**
     * View references bound in setupActionBar and onViewCreated; they are null before then, which
     * is why logWindowInsets checks each one.
     */
    private TextView titleView;
    private View contentView;
    private MyRecyclerView itemList;
    private Toolbar toolbar;

    /**
     * Scoped to this fragment; its responses feed profilesObserver.
     */
    private AppViewModel parentViewModel;
    /**
     * Scoped to this fragment; its profile live data delivers the selected profile's timer status
     * to timerObserver.
     */
    private ProfileListViewModel timerViewModel;

    /**
     * Handles a profile list reload. It saves every returned profile, then either finishes a
     * profile switch or just refreshes the list row.
     */
    private Observer<ViewModelBaseResponse> profilesObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (response.response != null) {
                if (response.response instanceof AllProfileResponse) {
                    AllProfileResponse allProfiles = (AllProfileResponse) response.response;
                    diManager.getPreferences().saveProfiles(allProfiles.getProfiles());
                    // This is true only after timerObserver has saved selectedProfile as active,
                    // so a switch ends here by going back. Otherwise row 1 (LIST_ITEM, second in
                    // buildMenuItems) is redrawn with the newly saved profiles.
                    if (selectedProfile != null && selectedProfile.getId().longValue() == diManager.getPreferences().getActiveProfile().getId().longValue()) {
                        SoundEffects.playClick(requireContext());
                        getDashboardActivity().goBack();
                    } else {
                        menuAdapter.notifyItemChanged(1);
                    }
                }
            } else if (response.errorResponse != null) {
                // On failure nothing is saved and the menu stays as it was.
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            }
        }
    };

    /**
     * Handles the timer status of the profile being switched to; this step has to finish before
     * the active profile changes.
     */
    private Observer<ViewModelBaseResponse> timerObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (response.response != null) {
                TimerStatusResponse timerResponse = (TimerStatusResponse) response.response;
                if (timerResponse.getResponse().isSuccess()) {
                    TimerInfo timerInfo = timerResponse.getResponse().getTimerInfo();
                    if (timerInfo != null) {
                        // Time is up only when the tracker is on and exactly 0 remains. For
                        // example, tracker on with 0 left gives true, while tracker on with 120
                        // left, or tracker off, gives false.
                        if (timerInfo.getTrackerOn() && timerInfo.getRemainingDuration() == 0) {
                            diManager.getPreferences().setTimeUp(true);
                        } else {
                            diManager.getPreferences().setTimeUp(false);
                        }
                    } else {
                        // A missing timer or an unsuccessful response also clears the flag, so a
                        // true left over from the previous profile is reset.
                        diManager.getPreferences().setTimeUp(false);
                    }
                } else {
                    diManager.getPreferences().setTimeUp(false);
                }

                // The active profile changes only after the time-up flag has been set for it, and
                // before the reload whose result profilesObserver compares with selectedProfile.
                if (selectedProfile != null) {
                    diManager.getPreferences().saveActiveProfile(selectedProfile);
                }

                // This reload reaches profilesObserver, which completes the switch.
                parentViewModel.loadProfiles();
            } else if (response.errorResponse != null) {
                // On error the time-up flag and the active profile stay as before, and no reload
                // happens.
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            }
        }
    };

    /**
     * Each language handler stores a locale tag in AppPreferences and closes the sheet; the
     * clicked view is not used, and nothing in this file applies the language to the current
     * screen.
     */
    private static void setLanguageEnglish(BottomSheetDialog bottomSheetDialog, View view) {
        AppPreferences.getInstance().setLanguageSelection("en-US");
        bottomSheetDialog.dismiss();
    }

    private static void setLanguageBangla(BottomSheetDialog bottomSheetDialog, View view) {
        AppPreferences.getInstance().setLanguageSelection("bn-BD");
        bottomSheetDialog.dismiss();
    }

    private static void setLanguageRussian(BottomSheetDialog bottomSheetDialog, View view) {
        AppPreferences.getInstance().setLanguageSelection("ru-RU");
        bottomSheetDialog.dismiss();
    }

    private static void setLanguageArabic(BottomSheetDialog bottomSheetDialog, View view) {
        AppPreferences.getInstance().setLanguageSelection("ar-SA");
        bottomSheetDialog.dismiss();
    }

    private static void setLanguagePolish(BottomSheetDialog bottomSheetDialog, View view) {
        AppPreferences.getInstance().setLanguageSelection("pl-PL");
        bottomSheetDialog.dismiss();
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar becomes the support action bar before the base setup runs, and the field is
        // kept for the inset padding in logWindowInsets.
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Parent Menu View";
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_parent_main_menu2, container, false);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        if (isVisible) {
            // Each time the menu becomes visible the profile list is reloaded, so returning from
            // another screen refreshes it through profilesObserver.
            parentViewModel.loadProfiles();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both observers are tied to the fragment's lifecycle rather than its view's, so results
        // can arrive outside the view's lifetime.
        parentViewModel = ViewModelProviders.of(this).get(AppViewModel.class);
        parentViewModel.getResponses().observe(this, profilesObserver);

        timerViewModel = ViewModelProviders.of(this).get(ProfileListViewModel.class);
        timerViewModel.getProfileLiveData().observe(this, timerObserver);

        // Built here so it already exists whenever profilesObserver notifies it and when
        // onViewCreated attaches it.
        menuAdapter = new ParentMenuAdapter(getActivity(), this);
    }

    /**
     * Titles the screen with the active profile's name, falling back to the generic child label
     * when there is no active profile or its name is empty; it is called only from onViewCreated.
     */
    private void updateTitle() {
        Profile activeProfile = diManager.getPreferences().getActiveProfile();

        if (activeProfile != null
                && !TextUtils.isEmpty(activeProfile.getName())) {
            titleView.setText(getString(R.string.child_profile_title, activeProfile.getName()));
        } else {
            titleView.setText(getString(R.string.child));
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);

        updateTitle();

        contentView = view.findViewById(R.id.content);
        itemList = view.findViewById(R.id.item_list);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list shows the adapter made in onCreate; its rows are added below and the whole list
        // is drawn once.
        itemList.setAdapter(menuAdapter);

        menuAdapter.addAll(buildMenuItems());
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Fixed row order: index 0 is the profile row, 1 the list row and 2 the main menu row.
     * profilesObserver relies on index 1 when it refreshes the list row.
     */
    private ArrayList<ParentMenuItem> buildMenuItems() {
        ArrayList<ParentMenuItem> items = new ArrayList<>();

        items.add(new ParentMenuItem(ParentMenuItem.ItemType.PROFILE_ITEM));
        items.add(new ParentMenuItem(ParentMenuItem.ItemType.LIST_ITEM));
        items.add(new ParentMenuItem(ParentMenuItem.ItemType.MAIN_MENU_ITEM));

        return items;
    }

    /**
     * This menu shows no progress view of its own.
     */
    @Override
    protected void hideProgress() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation hides the keyboard and goes back, but the call still falls through to the
        // base class, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            SoundEffects.playClick(requireActivity());
            diManager.getKeyboardHelper().hide(getView());
            getDashboardActivity().goBack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies system insets. The toolbar gets the top inset as padding, the content gets side
     * margins of inset plus title_button_margin, and the list gets bottom padding equal to the
     * bottom inset. For example, a 48 px left inset with a 16 px margin gives a 64 px left margin.
     */
    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int actionBarSize) {
        super.logWindowInsets(left, top, right, bottom, actionBarSize);

        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
        }

        if (contentView != null) {
            // The content view's parent must use margin layout params for this cast to hold.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            params.leftMargin = left + (int)getResources().getDimension(R.dimen.title_button_margin);
            params.rightMargin = right + (int)getResources().getDimension(R.dimen.title_button_margin);
            contentView.setLayoutParams(params);
        }

        if (itemList != null) {
            itemList.setPadding(0, 0, 0, bottom);
        }
    }

    /**
     * Tapping the already active profile does nothing. Any other profile starts the switch through
     * timerObserver and then profilesObserver.
     */
    @Override
    public void onProfileSelected(Profile profile) {
        if (profile.getId().longValue() != diManager.getPreferences().getActiveProfile().getId().longValue()) {
            SoundEffects.playClick(requireContext());

            selectedProfile = profile;
            timerViewModel.loadProfilesFor(profile);
        }
    }

    @Override
    public void onAddProfile() {
        SoundEffects.playClick(requireContext());
        // Opens the child profile list, where profiles are added.
        getDashboardActivity().showChildProfileListFragment();
    }

    @Override
    public void onOpenSettings() {
        SoundEffects.playClick(requireContext());
        getDashboardActivity().showAppSettingsFragment();
    }

    @Override
    public void onOpenAccount() {
        SoundEffects.playClick(requireContext());
        getDashboardActivity().showParentAccountFragment();
    }

    @Override
    public void onOpenParentDashboard() {
        SoundEffects.playClick(requireContext());
        Bundle args = new Bundle();
        // Opens the activity log for the active profile, passing its id under the extra.profile.id
        // key.
        args.putLong("extra.profile.id", diManager.getPreferences().getActiveProfile().getId());
        getDashboardActivity().showActivityLogFragment(args);
    }

    @Override
    public void onOpenLibrary() {
        SoundEffects.playClick(requireContext());
        Bundle args = new Bundle();
        // Opens timer settings for the active profile, keyed by the timer screen's own extra
        // constant.
        args.putLong(TimerSettingsFragment.EXTRA_PROFILE_ID, diManager.getPreferences().getActiveProfile().getId());
        getDashboardActivity().showTimerSettingsFragment(args);
    }

    @Override
    public void onOpenHistory() {
        SoundEffects.playClick(requireContext());
        // Opens the feedback screen.
        getDashboardActivity().showFeedbackFragment();
    }

    @Override
    public void onOpenProgress() {
        SoundEffects.playClick(requireContext());
        // Opens the current subscription screen.
        getDashboardActivity().showCurrentSubscriptionFragment();
    }

    @Override
    public void onOpenRewards() {
        SoundEffects.playClick(requireContext());

        Bundle args = new Bundle();
        // Opens the certificate list, flagged as reached from the parental area.
        args.putBoolean("extra.parental", true);
        getDashboardActivity().showCertificateListFragment(args);
    }

    @Override
    public void onOpenFavorites() {
        SoundEffects.playClick(requireContext());

        Bundle args = new Bundle();
        args.putBoolean("from_parental", true);
        // Opens the policy screen on the privacy policy; onOpenSupport opens the same screen with
        // is_privacy_policy set to false.
        args.putBoolean("is_privacy_policy", true);
        getDashboardActivity().showPolicyTermsFragment(args);
    }

    @Override
    public void onOpenNotifications() {
        // Shows a bottom sheet of five languages, where each row's click goes to one of the static
        // handlers above. The rows are looked up on the dialog, so setContentView must run before
        // the findViewById calls.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireActivity());
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_languages);

        AppCompatTextView langEnglish = bottomSheetDialog.findViewById(R.id.langEnglish);
        AppCompatTextView langBangla = bottomSheetDialog.findViewById(R.id.langBangla);
        AppCompatTextView langRussian = bottomSheetDialog.findViewById(R.id.langRussian);
        AppCompatTextView langArabic = bottomSheetDialog.findViewById(R.id.langArabic);
        AppCompatTextView langPolish = bottomSheetDialog.findViewById(R.id.langPolish);

        langEnglish.setOnClickListener(view -> setLanguageEnglish(bottomSheetDialog, view));
        langBangla.setOnClickListener(view -> setLanguageBangla(bottomSheetDialog, view));
        langRussian.setOnClickListener(view -> setLanguageRussian(bottomSheetDialog, view));
        langArabic.setOnClickListener(view -> setLanguageArabic(bottomSheetDialog, view));
        langPolish.setOnClickListener(view -> setLanguagePolish(bottomSheetDialog, view));

        bottomSheetDialog.show();
    }

    @Override
    public void onOpenBlockedContent() {
        // Opens the blocked content screen for the active profile.
        SoundEffects.playClick(requireContext());
        Bundle args = new Bundle();
        args.putLong("extra.profile.id", diManager.getPreferences().getActiveProfile().getId());
        getDashboardActivity().showBlockedContentScreen(args);
    }

    @Override
    public void onOpenDownloads() {
        SoundEffects.playClick(requireContext());
        // Opens the logout screen.
        getDashboardActivity().showLogoutFragment();
    }

    @Override
    public void onOpenLogout() {
        SoundEffects.playClick(requireContext());
        // Opens the single-app mode screen.
        getDashboardActivity().showSingleAppModeFragment();
    }

    @Override
    public void onOpenSupport() {
        SoundEffects.playClick(requireContext());

        // Opens the policy screen on the terms page rather than the privacy policy.
        Bundle args = new Bundle();
        args.putBoolean("from_parental", true);
        args.putBoolean("is_privacy_policy", false);
        getDashboardActivity().showPolicyTermsFragment(args);
    }

    @Override
    public void onOpenAbout() {
        SoundEffects.playClick(requireContext());
        // Opens the parental guide PDF in whatever app handles the link. If none is installed, the
        // exception is caught and a long toast says no app was found.
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("http://d.example/docs/ParentalGuide.pdf"));
            startActivity(browserIntent);
        }catch (ActivityNotFoundException ex){
            ex.printStackTrace();
            ToastHelper.showToastWithDuration(getActivity(), getString(R.string.no_app_found), Toast.LENGTH_LONG);
        }
    }

    /**
     * Chooses how to open the page. It returns the web address when the Facebook app is not
     * installed (the lookup throws NameNotFoundException) or is disabled; otherwise it returns a
     * deep link into the app whose form depends on the app's version code.
     */
    public String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean hasFb = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;
            if (!hasFb) return facebookPageUrl;
            // Facebook app builds from this version on open the page through facewebmodal
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + facebookPageUrl;
            } else {
                return "fb://page/" + facebookPageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookPageUrl;
        }
    }
    @Override
    public void onOpenReports() {
        // Opens the page given by getFacebookUrl, so the app is used when available and a browser
        // otherwise; when no handler exists, a no-app toast is shown.
        SoundEffects.playClick(requireContext());
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(getFacebookUrl(getActivity())));
            startActivity(browserIntent);
        }catch (ActivityNotFoundException ex){
            ex.printStackTrace();
            ToastHelper.showToastWithDuration(getActivity(), getString(R.string.no_app_found), Toast.LENGTH_LONG);
        }
    }
}
