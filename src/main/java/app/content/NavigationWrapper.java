/*
 * Keeps a single navigator that pushes screen fragments into the menu container of a host HUD
 * fragment and trims that host's back stack. Call attach before any method that touches fragments,
 * because those methods dereference host without a null check. Each show method builds a screen,
 * hands it its inputs through setters and passes it to showFragment. showFragment adds the screen
 * and records a back-stack entry under the screen's tag, which is how the clearing methods later
 * find fragments by entry name. The parentalScreen flag is set by the parental screens and read
 * when search screens are built.
 */
package app.content;

import app.account.ChangePasswordFragment;
import app.account.ChangePasswordFragment2;
import app.account.ChangeNameFragment;
import app.account.ForgotPasswordFragment;
import app.account.LoginFragment;
import app.account.ProgressFormFragment;
import app.account.PasswordPromptFragment;
import app.account.SetPasswordFragment;
import app.account.SignUpFragment;
import app.account.VerifyContentFragment;
import app.account.VerifyEmailFragment;
import app.account2.AccountFragment;
import app.account2.AgeRangeFragment;
import app.account2.AppSettingsFragment;
import app.account2.ChildNameFragment;
import app.account2.ChildProfileListFragment;
import app.account2.FeedbackFragment;
import app.account2.ParentMenuFragment;
import app.account2.SearchOptionsFragment;
import app.account2.SingleAppModeFragment;
import app.account2.TimerSettingsFragment;
import app.clock.ClockController;
import app.game.web.GameContentFragment;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.screens.BaseScreenFragment;
import app.screens.ChildProfileFragment;
import app.screens.CurrentSubscriptionFragment;
import app.screens.DiscoverFragment;
import app.screens.DummyFragment;
import app.screens.HudFragment;
import app.screens.ParentConsentFragment;
import app.screens.PolicyFragment;
import app.screens.TextSearchFragment;
import app.spoken.SpokenResultFragment;
import parental.wizard.AddAnotherChildWizardFragment;
import parental.wizard.TimerWizardFragment;
import parental.wizard.WelcomeWizardFragment;
import video.NativeVideoFragment;
import video.VideoContentBase;
import video.WebVideoFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.contents.SpokenResult;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.GameInteractor;
import com.belvilio.kai.ui.fragments.list.ActivityLogFragment;
import com.belvilio.kai.ui.fragments.list.BlockedListFragment;
import com.belvilio.kai.ui.fragments.list.ConvoChannelListFragment;
import com.belvilio.kai.ui.fragments.list.RestrictedItemsFragment;
import com.belvilio.kai.ui.fragments.list.SearchResultFragment;
import com.belvilio.kai.ui.fragments.settings.AvatarPickerFragment;
import com.belvilio.kai.ui.fragments.settings.LogOutFragment;
import com.belvilio.kai.ui.fragments.settings.NameUpdateFragment;
import com.belvilio.kai.ui.fragments.wizard.ProfileSwitcherFragment;

import java.util.List;

/**
 *
 * A wrapper class to conditionally wrap the manager to perform certain operations
 * and recovery
 *
 */

@Deprecated
public class NavigationWrapper {
    /**
     * Single shared instance; the lint suppression is needed because it holds an Activity and a
     * HudFragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static NavigationWrapper instance;
    private Logger log = Logger.forClass(NavigationWrapper.class);
    /**
     * Set by attach and read only by playVideo for the YouTube availability checks.
     */
    private Activity activity;
    /**
     * Read only by isInSpecialScreen, and only when isHostAttached is false.
     */
    private int containerId;
    /**
     * Owns the child fragment manager that showFragment adds screens to; null until attach runs.
     */
    private HudFragment host;
    /**
     * Set true by showParentMenu and showNightModeScreen and false by resetToHome, showMenuScreen
     * and showProfileEditor. The search methods read it to mark their result screens as parental.
     */
    private boolean parentalScreen = false;
    private boolean menuVisible = false;
    private boolean zoomed = false;
    /**
     * Guarded by lock, so a value written on one thread is seen by readers on another.
     */
    private boolean transitioning = false;
    private final Object lock = new Object();

    private NavigationWrapper() {

    }

    /**
     * Creates the instance lazily on first call and returns the same object afterwards; the new
     * instance still needs attach.
     */
    public static NavigationWrapper getInstance() {
        if (instance == null) {
            instance = new NavigationWrapper();
        }
        return instance;
    }

    /**
     * Each call overwrites all three references, so later navigation uses the most recently
     * attached activity and host.
     */
    public void attach(Activity activity, HudFragment host, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        this.host = host;
    }

    /**
     * The screen must be a BaseScreenFragment, or the cast throws ClassCastException, which is not
     * caught. Only an IllegalStateException from the transaction is caught, and it also skips the
     * two host calls after commit. The transaction uses the host's child manager directly, not
     * getFragmentManager.
     */
    private void showFragment(Fragment screen) {
        try {

            new StringBuilder().append("").append(host.getChildFragmentManager().getBackStackEntryCount());
            FragmentTransaction transaction = host.getChildFragmentManager().beginTransaction();
            // add rather than replace keeps the previous screen in the container beneath the new
            // one, so popping an entry brings it back. The same tag names both the fragment and
            // its back-stack entry.
            transaction.add(R.id.fragment_menu_container, screen, ((BaseScreenFragment) screen).getScreenTag());
            transaction.addToBackStack(((BaseScreenFragment) screen).getScreenTag());
            transaction.commit();
            host.hideStatusText();
            host.showMenuContainer();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }


    public void showWelcomeScreen() {
        Fragment frag = new WelcomeWizardFragment();
        showFragment(frag);
        // resetHud runs even when showFragment caught an exception and showed nothing; the other
        // show methods that reset the HUD behave the same way.
        host.resetHud(false);
    }


    /**
     * isPrivacy selects the privacy policy text, and the second flag goes to the fragment's own
     * parental setting, not to this class's parentalScreen field.
     */
    public void showSettingsToggle(boolean isPrivacy, boolean signedInOrMissingAccount) {
        PolicyFragment frag = new PolicyFragment();
        frag.setParentalScreen(signedInOrMissingAccount);
        frag.setShowPrivacyPolicy(isPrivacy);
        showFragment(frag);
        host.resetHud(false);
    }

    /**
     * Pushes a password prompt that carries the calling screen's tag, the list position and the
     * content, and passes requiresPassword to setChild; the HUD is not reset.
     */
    public void showPlayerWithContent(boolean requiresPassword, String screenTag, int position, Content requestedContent) {
        PasswordPromptFragment screen = new PasswordPromptFragment();
        screen.setCallingScreenTag(screenTag);
        screen.setChild(requiresPassword);
        screen.setListItemPosition(position);
        screen.setListItem(requestedContent);

        showFragment(screen);
    }

    public void showPlayerScreen() {

        Fragment frag = new DiscoverFragment();
        showFragment(frag);
        host.resetHud(false);
        // This repeats the call inside showFragment, so the status text is hidden even when the
        // commit failed and showFragment skipped its own call.
        host.hideStatusText();
    }

    public void popToRoot() {
        clearBackStack();
    }


    public void setMenuVisible(final boolean flag) {
        menuVisible = flag;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden container takes no layout space. Nothing
     * happens while the host has no menu container view.
     */
    public void setToolbarVisible(final boolean flag) {
        if (host.getMenuContainerView() != null) {
            host.getMenuContainerView().setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The host's activity must implement GameInteractor, otherwise the cast throws.
     */
    public void zoomInGame() {
        GameInteractor context = (GameInteractor) host.getActivity();
        context.zoomIn();
        GameConvoScreen.getInstance().resetTalkUi();
    }

    /**
     * When the YouTube app is absent, or present but its API service does not report SUCCESS,
     * playback falls back to the web-based player.
     */
    public void playVideo(Content content) {

        // The character's speech is stopped before either player screen is pushed.
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
        if (YouTubeIntents.isYouTubeInstalled(activity)) {
            // The native player is used only when both checks pass. For example, an installed app
            // whose service reports SERVICE_VERSION_UPDATE_REQUIRED still gets the web player.
            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity) == YouTubeInitializationResult.SUCCESS) {
                VideoContentBase frag = new NativeVideoFragment();
                frag.setVideoContent(content);
                showFragment(frag);
            } else {
                showVideoContent(content);
            }
        } else {
            showVideoContent(content);
        }
    }


    /**
     * Shared fallback for both failed checks in playVideo.
     */
    private void showVideoContent(Content content) {
        VideoContentBase frag = new WebVideoFragment();
        frag.setVideoContent(content);
        showFragment(frag);

    }

    public void showAvatarPicker() {
        log.debug("AVATAR", "clicked avatar chooser wview.");
        Fragment frag = new AvatarPickerFragment();

        showFragment(frag);
    }

    public void showLogOut() {

        Fragment frag = new LogOutFragment();
        showFragment(frag);
    }

    /**
     * Pushes a SetPasswordFragment told which parent screen opened it and which user name to show.
     */
    public void showQuestion(String currentUserName, SetPasswordFragment.ParentScreen parent) {
        SetPasswordFragment frag = new SetPasswordFragment();
        frag.setParentScreen(parent);
        frag.setUserName(currentUserName);
        showFragment(frag);
    }

    /**
     * remove all cached entries named given tag from backstack
     */
    public void clearEntriesNamed(String tag) {
        // Walks from the top entry down to index 1, so the bottom entry is never examined. Only
        // the matching fragment is removed; its back-stack entry stays, so the entry count does
        // not change.
        FragmentManager fm = getFragmentManager();
        for (int i = fm.getBackStackEntryCount() - 1;i > 0;i--) {
            FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(i);
            log.debug("CLEAR", "entry : " + i + " name : " + backStackEntryAt.getName());
            if (backStackEntryAt.getName().equals(tag)) {
                Fragment frag = findFragmentByTag(backStackEntryAt.getName());
                if (frag != null) {
                    fm.beginTransaction().remove(frag).commit();
                }
            }
        }
    }

    /**
     * Show home or night wheel based on timer state
     *
     */
    public void showHomeOrNight() {

        // With time left, the game is zoomed in and the home UI is shown. Once the timer has
        // ended, only the time-up button is hidden and no screen is pushed.
        if (!ClockController.getInstance().isTimerEnded()) {
            ((GameInteractor) host.getActivity()).zoomIn();
            GameConvoScreen.getInstance().resetTalkUi();
            GameConvoScreen.getInstance().showHomeUi();
        } else {
            GameConvoScreen.getInstance().hideTimeUpButton();
        }
    }

    /**
     * Looks the tag up through getFragmentManager, so it searches the same manager that the
     * clearing methods walk.
     */
    private Fragment findFragmentByTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    public void showParentMenu() {
        // The flag is set before the screen is pushed, so searches started from the parent menu
        // build parental result screens. The profile's dirty flag is also cleared.
        parentalScreen = true;
        Fragment frag = new ParentMenuFragment();
        AppPreferences.getInstance().setProfileDirty(false);
        showFragment(frag);
    }

    /**
     * Walks from the bottom up and calls destroySelf on every entry's fragment whose name is
     * neither stopTag nor "dummy_fragment". No entry is popped, so the count stays fixed during
     * the loop. Example: for [dummy_fragment, A, B, stopTag], A and B are destroyed.
     */
    public void clearOtherScreens(String stopTag) {
        FragmentManager fm = getFragmentManager();

        for (int i = 0; i < fm.getBackStackEntryCount();i++) {
            FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(i);
            if (!backStackEntryAt.getName().equals(stopTag) && !backStackEntryAt.getName().equals("dummy_fragment")) {
                Fragment frag = findFragmentByTag(backStackEntryAt.getName());
                if (frag != null) {
                    log.info("clearing tag " + backStackEntryAt.getName() + ", topTag : " + stopTag);
                    ((BaseScreenFragment) frag).destroySelf();
                }
            }
        }
    }

    /**
     * Pops synchronously on the child manager; if state has already been saved, the exception is
     * printed and nothing is popped.
     */
    public void popBackStack() {
        try {
            host.getChildFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }


    public void removeFragments(String stopTag, Fragment except) {
        FragmentManager fm = getFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        int size = fragmentList.size();

        // Indices start at 1 and stop before size - 1, so the first and last fragments stay. With
        // five fragments, indices 1 to 3 are removed, and fewer than three removes nothing. A
        // failed commit ends the loop and the remaining fragments stay.
        for (int i = 1;i < size - 1;i++) {
            try {
                if (fragmentList.get(i) instanceof BaseScreenFragment) {
                    new StringBuilder().append("clearing ").append(((BaseScreenFragment) fragmentList.get(i)).getScreenTag());
                }
                fm.beginTransaction().remove(fragmentList.get(i)).commit();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                break;
            }
        }
    }

    /**
     * A null argument is ignored; the removal is committed asynchronously.
     */
    public void removeFragment(Fragment frag) {
        if (frag != null) {
            getFragmentManager().beginTransaction().remove(frag).commit();
        }
    }


    /*
    clear the backstack from the top down to the entry named topTag, keeping entries named keepTag
     */
    public void clearBackStackExcept(String keepTag, String topTag) {
        // Entries are visited from the top down to index 1. Each entry named neither tag is
        // destroyed and, until a keepTag entry has been passed, popped inclusively by name.
        // Reaching topTag stops the walk. popBackStack only queues the pop, so the indices read in
        // later iterations still match the unchanged stack.
        FragmentManager fm = getFragmentManager();
        int bscount = fm.getBackStackEntryCount() - 1;
        boolean keptAbove = false;
        for (int i = bscount;i >= 1;i--) {
            FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(i);
            log.info("clearing tag : entry name " + backStackEntryAt.getName());
            if (!backStackEntryAt.getName().equals(keepTag) && !backStackEntryAt.getName().equals(topTag)) {
                Fragment frag = findFragmentByTag(backStackEntryAt.getName());
                if (frag != null) {
                    log.info("clearing tag " + backStackEntryAt.getName() + ", topTag : " + keepTag);
                    ((BaseScreenFragment) frag).destroySelf();
                    // An inclusive pop by name also pops every entry above the named one, so once
                    // a keepTag entry has been seen, lower entries are only destroyed. Example:
                    // for [root, X, keep, Y], Y is destroyed and popped, keep sets the flag, and X
                    // is destroyed but not popped.
                    if (!keptAbove) {
                        fm.popBackStack(backStackEntryAt.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            } else if (backStackEntryAt.getName().equals(topTag)) {
                return;
            } else {
                keptAbove = true;
            }

        }
    }

    /**
     * Each non-dummy entry pops the current top at once and then removes the fragment under that
     * entry's name, while the growing index meets a shrinking count. Example: for [dummy_fragment,
     * A, B], index 1 pops B and removes A's fragment, then the loop ends at a count of 2.
     */
    public void clearBackStack() {
        FragmentManager fm = getFragmentManager();


        for (int i = 0; i < fm.getBackStackEntryCount();i++) {
            FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(i);
            if (!backStackEntryAt.getName().equals("dummy_fragment")) {
                try {
                    fm.popBackStackImmediate();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
                Fragment frag = findFragmentByTag(backStackEntryAt.getName());
                if (frag != null) {
                    log.info("clearing tag " + backStackEntryAt.getName());
                    fm.beginTransaction().remove(frag).commit();
                }
            }
        }
        //now remove the other traces.
        final int size = fm.getBackStackEntryCount();
        new StringBuilder().append("back stack size ").append(size);
        // Pops all but the bottom entry. In the example above, A's entry goes and dummy_fragment
        // remains; an empty stack pops nothing.
        for (int i = 0; i < size - 1;i++) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Counts entries on the child manager directly, whatever isHostAttached reports.
     */
    public int getBackStackSize() {
        return host.getChildFragmentManager().getBackStackEntryCount();
    }

    public void showWelcomeFlow() {


        // When a login or consent screen is already on top, nothing is pushed, so a second login
        // screen is never stacked over the first.
        if (isInSpecialScreen()) return;

        Fragment frag = new LoginFragment();
        showFragment(frag);
        GameConvoScreen.getInstance().hideTimeUpText();
        GameConvoScreen.getInstance().hideDuringVideo();
        host.resetHud(false);
    }

    public void showAboutScreen() {

        Fragment frag = new AccountFragment();
        showFragment(frag);
        host.resetHud(false);
    }

    public void showSelectionScreen() {

        Fragment frag = new SearchOptionsFragment();
        showFragment(frag);
        host.resetHud(false);
    }


    public void showDetailScreen() {

        Fragment frag = new ChangeNameFragment();
        showFragment(frag);
        host.resetHud(false);
    }

    /**
     * move to home page from anywhere
     */
    public void resetToHome() {
        // The flag is cleared first. When the timer has ended the dashboard and night mode are
        // shown, otherwise the game menu, reset talk UI and zoom. The back stack is cleared only
        // after that HUD choice.
        parentalScreen = false;
        if (ClockController.getInstance().isTimerEnded()) {
            host.showDashboard();
            GameConvoScreen.getInstance().getGameInteractor().showNightMode();

        } else {
            host.showGameMenu();
            GameConvoScreen.getInstance().resetTalkUi();
            GameConvoScreen.getInstance().getGameInteractor().zoomIn();
        }
        clearBackStack();

    }


    /**
     * Returns true when the back press is consumed and false when fewer than two entries exist,
     * leaving the press to the caller. The entry is not popped here; the top screen only starts
     * its exit animation and cleanup.
     */
    public boolean handleBackPress() {
        FragmentManager sfm = host.getChildFragmentManager();
        if (sfm.getBackStackEntryCount() >= 2) {

            log.info("back stack entry count " + sfm.getBackStackEntryCount());
            for (int i = sfm.getBackStackEntryCount() - 1;i >= 0;i--) {
                new StringBuilder().append("back stack -- ").append(sfm.getBackStackEntryAt(i).getName());
            }

            Fragment currentFragment = sfm.findFragmentById(R.id.fragment_menu_container);
            if (currentFragment != null) {
                BaseScreenFragment baseScreen = ((BaseScreenFragment) currentFragment);
                // A child-name screen opened with hideBack, and both add-child wizard screens,
                // swallow the press and do nothing. The flag comes from showProfileEdit.
                if (baseScreen.getScreenTag().equals("Child Name Setting View")) {
                    if (((ChildNameFragment) currentFragment).isBackButtonHidden()) {
                        return true;
                    }
                } else if (baseScreen.getScreenTag().equals("Add Child Wizard View") ||
                        baseScreen.getScreenTag().equals("Add Another Child Wizard View")) {
                    return true;
                }
                log.info("fragment exit animation started:: " + baseScreen.getScreenTag());
                GameConvoScreen.getInstance().showAnimationOverlay();
                baseScreen.getAnimationViewModel().prepareExitAnimation();
                baseScreen.cleanup();

            }
            // Also returned when the container holds no fragment, so with two or more entries the
            // press is always consumed.
            return true;
        }
        return false;
    }


    /**
     * Same GameContentFragment as showContentDetail, with the content set before the push.
     */
    public void showContentInfo(Content content) {

        GameContentFragment frag = new GameContentFragment();
        frag.setContent(content);
        showFragment(frag);

    }

    public void showFeedbackScreen() {
        // The stack is cleared first, so the TextSearchFragment goes on top of whatever
        // clearBackStack leaves behind.
        clearBackStack();
        Fragment frag = new TextSearchFragment();
        showFragment(frag);

        host.resetHud(false);
    }

    /**
     * The listener is handed to the screen, which is then pushed without resetting the HUD.
     */
    public void showForgotPassword(ForgotPasswordFragment.OnRecoverListener recoverListener) {

        ForgotPasswordFragment frag = new ForgotPasswordFragment();
        frag.setRecoverListener(recoverListener);
        showFragment(frag);
    }

    public void showForgotPasswordOption(ForgotPasswordFragment.OnRecoverListener recoverListener, boolean withOption) {
        ForgotPasswordFragment frag = new ForgotPasswordFragment();
        frag.setRecoverListener(recoverListener);
        showFragment(frag);
    }


    /**
     * reset becomes the screen's parental flag and showRewardPage becomes its timer block flag.
     */
    public void showSpokenResult(SpokenResult result, boolean reset, boolean showRewardPage) {
        SpokenResultFragment screen = new SpokenResultFragment();
        screen.setSpokenResult(result);
        screen.setParentalScreen(reset);
        screen.setBlockTimer(showRewardPage);

        showFragment(screen);
        host.resetHud(false);
    }

    public void showSearchQuery(String query, boolean filter) {

        // Without filter, resetToHome clears both the back stack and parentalScreen, so the result
        // screen is never parental. With filter, the current flag is kept.
        if (!filter) {
            resetToHome();
        }

        new StringBuilder().append("Search ").append(query);
        Fragment frag = new SearchResultFragment();
        ((SearchResultFragment) frag).setQuery(query);
        ((SearchResultFragment) frag).setFromTextSearch(filter);
        if (parentalScreen) {
            ((SearchResultFragment) frag).setParentalScreen(true);
        }
        showFragment(frag);

    }

    public void showContentDetail(Content selectedItem) {

        GameContentFragment frag = new GameContentFragment();

        frag.setContent(selectedItem);
        showFragment(frag);
    }

    public void showSearchResults(String s, SearchParams params, boolean filter, boolean reset) {

        // reset is written to the flag after the optional home reset, so it alone decides the
        // parental mark. Example: filter false and reset true gives a parental result screen even
        // though resetToHome cleared the flag.
        if (!filter) {
            resetToHome();
        }
        getInstance().setParentalScreen(reset);
        new StringBuilder().append("clearing Search ").append(s);

        Fragment frag = new SearchResultFragment();
        ((SearchResultFragment) frag).setQuery(s);
        ((SearchResultFragment) frag).setSearchParams(params);
        ((SearchResultFragment) frag).setFromTextSearch(filter);
        if (parentalScreen) {
            ((SearchResultFragment) frag).setParentalScreen(true);
        }
        showFragment(frag);
        log.info("zoomOut from NavigationWrapper search() -- 3");

    }

    public void showSearchResultsList(String searchQuery, List<Content> results, String screenTag) {
        // Nothing happens while no auth token is available.
        if (NAuth.getInstance().isTokenAvailable()) {
            if (parentalScreen) {
                RestrictedItemsFragment frag = new RestrictedItemsFragment();
                frag.setQuery(searchQuery);
                frag.setContentList(results);
                showFragment(frag);
                GameConvoScreen.getInstance().resetTalkUi();
            } else {
                // Outside parental mode the results list is not used; a password prompt for
                // screenTag is pushed instead.
                showTopicScreen(true, screenTag);
            }

        }
    }

    /**
     * Same prompt as showPlayerWithContent but without a list position or content item.
     */
    public void showTopicScreen(boolean requiresPassword, String screenTag) {


        PasswordPromptFragment screen = new PasswordPromptFragment();
        screen.setCallingScreenTag(screenTag);
        screen.setChild(requiresPassword);
        showFragment(screen);


    }

    public void showFavoritesList() {

        Fragment frag = new ConvoChannelListFragment();
        showFragment(frag);
        host.resetHud(false);
        // Hidden again after the push, as in showPlayerScreen, so a failed commit still hides the
        // status text.
        host.hideStatusText();
    }

    public void showSubscriptionScreen() {


        // Pushes a ChangePasswordFragment.
        Fragment frag = new ChangePasswordFragment();
        showFragment(frag);
    }

    public void showBlockedList(Profile requestedProfile) {

        BlockedListFragment frag = new BlockedListFragment();
        frag.setProfile(requestedProfile);
        showFragment(frag);
        host.resetHud(false);
    }


    public void showNightModeScreen() {
        // Sets the parental flag and clears the profile's dirty flag before the push, as
        // showParentMenu does.
        parentalScreen = true;

        ChildProfileListFragment frag = new ChildProfileListFragment();
        AppPreferences.getInstance().setProfileDirty(false);
        showFragment(frag);
    }


    /**
     * confirmBoxKey becomes the screen's URL and proceed its two-factor flag. Both callbacks are
     * passed on, and the HUD is reset afterwards.
     */
    public void showFilteredPicker(String confirmBoxKey, VerifyEmailFragment.VerifyEmailCallback dialogCallback, LoginFragment.LoginCallback loginCallback, boolean proceed) {
        VerifyEmailFragment frag = new VerifyEmailFragment();
        frag.setPreviousFragment(dialogCallback);
        frag.setLoginCallback(loginCallback);
        frag.setUrl(confirmBoxKey);
        frag.setTwoFactorEnabled(proceed);
        showFragment(frag);
        host.resetHud(false);
    }


    public void showNotificationScreen() {

        // Pushes a CurrentSubscriptionFragment.
        Fragment frag = new CurrentSubscriptionFragment();

        showFragment(frag);
    }



    public void showNameUpdate(Profile profile) {

        NameUpdateFragment frag = new NameUpdateFragment();
        frag.setProfile(profile);

        showFragment(frag);
    }

    public void showSupportScreen() {

        Fragment frag = new DummyFragment();
        showFragment(frag);
    }


    public void showHelpScreen() {
        Fragment frag = new FeedbackFragment();
        showFragment(frag);
    }

    public void showVerifyScreen(String videoId) {

        // Skips the push when the top screen's tag already matches, so repeated requests do not
        // stack copies of the verify screen.
        if (!getCurrentScreenTag().equals("Verify Content View")) {
            VerifyContentFragment frag = new VerifyContentFragment();

            frag.setChild(true);
            frag.setVideoId(videoId);
            showFragment(frag);
        }

    }

    public void showChildProfile(Profile requestedProfile) {

        ChildProfileFragment screen = new ChildProfileFragment();
        screen.setProfile(requestedProfile);
        // The profile's dirty flag is cleared before the screen opens.
        AppPreferences.getInstance().setProfileDirty(false);

        showFragment(screen);
    }

    public void showProfileDetail(Profile requestedProfile) {

        ActivityLogFragment frag = new ActivityLogFragment();
        frag.setProfile(requestedProfile);
        showFragment(frag);
        host.resetHud(false);
    }

    public void showProfileType(Profile profile, final String profileType) {

        AgeRangeFragment frag = new AgeRangeFragment();
        // The profile type travels in the fragment's arguments Bundle, which the framework
        // restores when the fragment is recreated; the profile itself is only set through a
        // setter.
        Bundle bundle = new Bundle();
        bundle.putString("profile-type", profileType);
        frag.setArguments(bundle);
        frag.setProfile(profile);
        showFragment(frag);
        host.resetHud(false);
    }


    public void showProfileEdit(Profile requestedProfile, boolean hideBack) {

        ChildNameFragment frag = new ChildNameFragment();
        // handleBackPress reads this flag to swallow back presses while the screen is on top.
        frag.setBackButtonHidden(hideBack);
        frag.setProfile(requestedProfile);
        AppPreferences.getInstance().setProfileDirty(false);
        showFragment(frag);
    }


    public void showGalleryScreen() {

        Fragment frag = new AddAnotherChildWizardFragment();
        showFragment(frag);
        host.resetHud(false);
    }

    public void showRewardScreen() {

        Fragment frag = new AppSettingsFragment();
        showFragment(frag);
    }

    /**
     * isKid decides whether the timer wizard limits time.
     */
    public void showProfilePreferences(Profile profile, boolean isKid) {
        TimerWizardFragment frag = new TimerWizardFragment();
        frag.setTimerLimited(isKid);
        frag.setProfile(profile);
        showFragment(frag);
        host.resetHud(false);
    }

    /**
     * The pop is queued on the child manager before showFragment queues its add, so it runs first
     * and the new screen takes the popped screen's place.
     */
    public void popAndShowPage() {
        ChangePasswordFragment2 frag = new ChangePasswordFragment2();
        host.getChildFragmentManager().popBackStack();
        showFragment(frag);
    }

    public void showProfileEditor(Profile requestedProfile, boolean editLimit) {

        // Leaves parental mode before the timer settings screen opens; editLimit is passed to
        // setChild.
        parentalScreen = false;

        TimerSettingsFragment frag = new TimerSettingsFragment();
        frag.setProfile(requestedProfile);
        frag.setChild(editLimit);
        showFragment(frag);
        host.resetHud(false);
    }

    /**
     * The sign-up screen is always opened with its child flag set.
     */
    public void showOptionList(SignUpFragment.SignUpListener listener) {
        SignUpFragment frag = new SignUpFragment();
        frag.setListener(listener);
        frag.setChild(true);
        showFragment(frag);
        host.resetHud(false);
    }


    public void setZoomed(final boolean visible) {
        zoomed = visible;
    }

    public boolean isZoomed() {
        return zoomed;
    }

    public void setParentalScreen(boolean flag) {
        parentalScreen = flag;
    }

    /**
     * Uses the menu container id when isHostAttached is true and the id from attach otherwise. The
     * lookup is always in the child manager.
     */
    public boolean isInSpecialScreen() {

        int c = containerId;
        if (isHostAttached()) {
            c = R.id.fragment_menu_container;
        }
        Fragment frag = host.getChildFragmentManager().findFragmentById(c);
        return frag instanceof ParentConsentFragment || frag instanceof LoginFragment;
    }

    /**
     * Same screen as showFilteredPicker but with no login callback and no HUD reset.
     */
    public void showSelectionDialog(String confirmBoxKey, VerifyEmailFragment.VerifyEmailCallback dialogCallback, boolean proceed) {

        VerifyEmailFragment frag = new VerifyEmailFragment();
        frag.setPreviousFragment(dialogCallback);
        frag.setUrl(confirmBoxKey);
        frag.setTwoFactorEnabled(proceed);
        showFragment(frag);
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    public boolean isParentalScreen() {
        return parentalScreen;
    }

    public void showLicense() {

        Fragment frag = new SingleAppModeFragment();
        showFragment(frag);
        host.resetHud(false);
    }

    /**
     * True only when a ProgressFormFragment is the top screen in the menu container.
     */
    public boolean isHomeShowing() {
        Fragment f = host.getChildFragmentManager().findFragmentById(R.id.fragment_menu_container);
        if (f instanceof ProgressFormFragment) {
            return true;
        }

        return false;
    }


    /**
     * Leaves parental mode and clears the stack before the prompt, so the prompt is the only
     * screen above the bottom entry.
     */
    public void showMenuScreen(String onBoardingOptionsFragment) {

        parentalScreen = false;
        clearBackStack();
        PasswordPromptFragment screen = new PasswordPromptFragment();
        screen.setCallingScreenTag(onBoardingOptionsFragment);
        screen.setChild(false);
        showFragment(screen);
        host.resetHud(false);
    }


    /**
     * Unlike showMenuScreen, the stack is kept and the HUD is not reset. The prompt runs in
     * parental protection mode with the given timer block flag.
     */
    public void showGameScreenSilently(boolean willBlockTimer, String removeProfileScreen) {

        PasswordPromptFragment screen = new PasswordPromptFragment();
        screen.setCallingScreenTag(removeProfileScreen);
        screen.setChild(false);
        screen.setParentalProtectionMode(true);
        screen.setWillBlockTimer(willBlockTimer);
        showFragment(screen);
    }

    /**
     * findFragmentById gives the most recently added fragment in the container. A
     * non-BaseScreenFragment there throws on the cast, and an empty container yields "".
     */
    public String getCurrentScreenTag() {
        BaseScreenFragment fragment = (BaseScreenFragment) host.getChildFragmentManager().findFragmentById(R.id.fragment_menu_container);
        if (fragment != null) {
            return fragment.getScreenTag();
        }
        return "";
    }

    /**
     * Returns the top fragment without a cast, so any fragment type is accepted.
     */
    public Fragment getCurrentFragment() {
        return host.getChildFragmentManager().findFragmentById(R.id.fragment_menu_container);
    }

    /**
     * The result of host.canGoBack() decides which manager getFragmentManager returns and which
     * container id isInSpecialScreen searches.
     */
    public boolean isHostAttached() {
        return host.canGoBack();
    }

    public boolean isTransitioning() {
        synchronized (lock) {
            return transitioning;
        }
    }

    public void setTransitioning(boolean flag) {
        synchronized (lock) {
            transitioning = flag;
        }
    }

    public void showProfileSwitcher() {
        Fragment frag = new ProfileSwitcherFragment();
        showFragment(frag);
    }

    /**
     * True only when a LoginFragment is the top screen in the menu container.
     */
    public boolean isDialogShowing() {
        Fragment f = host.getChildFragmentManager().findFragmentById(R.id.fragment_menu_container);
        if (f instanceof LoginFragment) {
            return true;
        }

        return false;
    }


    /**
     * When isHostAttached is true this returns the manager the host itself belongs to, otherwise
     * the host's child manager where showFragment adds screens. Every clearing and lookup helper
     * goes through it.
     */
    public FragmentManager getFragmentManager() {
        if (isHostAttached()) {
            return host.getFragmentManager();
        }
        return host.getChildFragmentManager();
    }
}
