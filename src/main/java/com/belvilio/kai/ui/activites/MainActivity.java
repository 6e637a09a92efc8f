/*
 * Starts data loading when the activity is created, sends the user to the login, time-up, game,
 * dashboard or subscription screen as results and intents arrive, and provides public show methods
 * that open each hosted screen. onCreateContent registers three observers on the
 * AssetLoadViewModel and then calls loadApiKeys. An asset result with TYPE 0 and status true leads
 * to loadProfiles when NAuth holds a token, and a true profile result then shows the
 * LearningPathFragment if the fragment manager is empty, then hides the splash. Most show methods
 * read the top fragment through getCurrentFragment and skip the push when a fragment of the same
 * class is already there. When time runs out, the FadeAnimationController is started and later
 * calls back into shouldHide. Lifecycle overrides forward to the Unity player only while
 * canNavigate allows it.
 */
package com.belvilio.kai.ui.activites;

import app.learning.LearningPathFragment;
import app.resources.ResourceLookup;
import app.screens.CertificateAchievementFragment;
import app.screens.CertificateListFragment;
import app.screens.DashboardChatFragment;
import app.screens.ContentPreviewFragment;
import app.screens.ConversationFragment;
import app.screens.CurrentSubscriptionFragment;
import app.screens.DiscoverFragment;
import app.screens.OrientationFragment;
import app.screens.ParentConsentGreetingFragment;
import app.screens.RemovedItemsFragment;
import app.screens.SafeChannelFragment;
import app.screens.ScoreInfoFragment;
import app.screens.ScoreNotificationFragment;
import app.screens.SearchResultFragment;
import app.screens.SubscriptionChangeFragment;
import app.screens.TextSearchFragment2;
import app.screens.TimeUpFragment;
import app.screens.TimerDialogFragment;
import app.discover.ChannelsExpandedFragment;
import app.viewmodels.AssetLoadViewModel;
import app.ui2.AddChildWizardFragment2;
import app.ui2.ActivityLogFragment;
import app.ui2.AgeRangeFragment;
import app.ui2.AppSettingsFragment;
import app.ui2.BlockedContentScreen;
import app.ui2.ChangePasswordFragment2;
import app.ui2.ChangeUsernameFragment;
import app.ui2.ChildDetailsFragment;
import app.ui2.ChildNameSettingFragment;
import app.ui2.ChildNameUpdateFragment;
import app.ui2.ChildProfileListFragment;
import app.ui2.FeedbackFragment;
import app.ui2.ForgotPasswordFragment;
import app.ui2.LoginFragment;
import app.ui2.LogoutFragment;
import app.ui2.ParentAccountFragment;
import app.ui2.ParentMenuFragment;
import app.ui2.PasswordPromptFragment;
import app.ui2.PhotoViewFragment;
import app.ui2.PolicyTermsFragment;
import app.ui2.ProfileSwitchFragment;
import app.ui2.SetPasswordFragment;
import app.ui2.SignUpFragment;
import app.ui2.SingleAppModeFragment;
import app.ui2.SplashActivity;
import app.ui2.SpokenResultFragment;
import app.ui2.TimerSettingsFragment;
import app.ui2.TimerWizardFragment;
import app.ui2.VerifyEmailFragment;
import parental.wizard.SubscriptionExpireFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.AssetLoadCompleteResponse;
import com.belvilio.kai.ui.utils.FadeAnimationController;
import com.unity3d.player.MultiWindowSupport;

import java.util.List;

/**
 * Main screen of this app.
 */
public abstract class MainActivity extends SplashActivity implements FadeAnimationController.HideCondition {

    /**
     * True until the first resume has run its one-time setup.
     */
    public static boolean initialized = true;

    /**
     * Tags that dismissDialogFragments looks up. Each is the class name that
     * showScoreNotificationFragment, showPhotoViewFragmentDirect and
     * showCertificateAchievementFragment pass to showDialog, so findFragmentByTag can locate those
     * dialogs later.
     */
    private static String[] dialogTags = { ScoreNotificationFragment.class.getName(), PhotoViewFragment.class.getName(), CertificateAchievementFragment.class.getName() };
    /**
     * Holds the tag of the TimerDialogFragment, which showAndReturnFragment registers under its
     * class name and dismissAlertDialogs closes.
     */
    private static String[] alertTags = { TimerDialogFragment.class.getName() };
    /**
     * Assigned in onCreateContent. All observers, retry handlers, onNewIntent and
     * onUnitySceneStart read it, so none of them may run before that method.
     */
    private AssetLoadViewModel viewModel;
    /**
     * Built at the end of onCreateContent with this activity as its HideCondition. onTimeUp starts
     * it and onPause cancels it.
     */
    private FadeAnimationController fadeController;

    /**
     * Only showNoGamesDialog assigns it, which is what lets onPause dismiss that alert. The retry
     * alerts built by the observers are not stored here, so onPause does not close them.
     */
    private AlertDialog currentDialog;
    /**
     * Acts only on responses whose TYPE is 0 and ignores all others. A successful load goes on to
     * the profile step when a token exists, or to the login path when it does not. A failed load
     * shows a non-cancelable alert whose buttons either close the activity or retry.
     */
    private Observer<AssetLoadCompleteResponse> assetLoadObserver = new Observer<AssetLoadCompleteResponse>() {
        @Override
        public void onChanged(@Nullable AssetLoadCompleteResponse assetLoadCompleteResponse) {
            if (assetLoadCompleteResponse.TYPE == 0) {
                if (assetLoadCompleteResponse.status) {
                    if (NAuth.getInstance().isTokenAvailable()) {
                        viewModel.loadProfiles();
                    } else {
                        onAssetsFailed();
                    }
                } else {
                    // Because setCancelable(false) is set, back presses and outside taps cannot
                    // dismiss the alert, so loading only continues through one of its two buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(getString(R.string.lookup_fetch_error)).setCancelable(false).setNegativeButton(getString(R.string.cancel_action),
                            (dialog, which) -> exitApp(dialog, which)).setPositiveButton(getString(R.string.retry), (dialog, which) -> retryAssetLoad(dialog, which));
                    builder.create().show();
                }
            }
        }

        // Cancel button handler: it dismisses the alert and then finishes the activity.
        private void exitApp(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }

        // Releases the game state first, then restarts the chain from loadApiKeys, the same call
        // onCreateContent uses to begin loading. The dialog is dismissed last.
        private void retryAssetLoad(DialogInterface dialog, int which) {
            viewModel.releaseGame();
            viewModel.loadApiKeys();
            dialog.dismiss();
        }
    };
    /**
     * A true value goes to onAssetsReady. A false value shows a non-cancelable alert with a single
     * retry button.
     */
    private Observer<Boolean> profileObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean loaded) {
            if (loaded) {
                onAssetsReady();
            } else {
                // display retry dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // The message is looked up by name through ResourceLookup, while the button text
                // comes from R.string.
                builder.setMessage(ResourceLookup.getInstance().getStringByName("error_profile_fetching")).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry),
                        (dialog, which) -> retryProfileLoad(dialog, which));
                builder.create().show();
            }
        }

        // Repeats only the profile step. Keys and assets are not reloaded.
        private void retryProfileLoad(DialogInterface dialog, int which) {
            viewModel.loadProfiles();
            dialog.dismiss();
        }
    };

    /**
     * Display login screen, clears stack.
     */
    private void showLogin() {
        // The token is cleared before anything else, so every later ensureLoggedIn call fails and
        // routes back here until a new token exists.
        NAuth.getInstance().clearToken();
        Fragment currentFragment = getCurrentFragment();
        popBackStackNowTo(null);
        // Skips the rebuild when the consent greeting is already on top, so a second call does not
        // push another copy. A null top fragment counts as not being the greeting.
        if (currentFragment == null || !(currentFragment instanceof ParentConsentGreetingFragment)) {
            resetContent();
            reset();
            showFragment(new ParentConsentGreetingFragment());
        }
    }

    /**
     * If logged in return True, otherwise show log in screen.
     *
     * @return Return True if logged in, false otherwise.
     */
    private boolean ensureLoggedIn() {
        // When it returns false, showLogin has already run, so callers just stop. Any show method
        // wrapped in this check therefore turns into a redirect to the consent greeting when no
        // token exists.
        if (NAuth.getInstance().isTokenAvailable()) {
            return true;
        } else {
            showLogin();
            return false;
        }
    }

    // determine whether it is ok to navigate or not.
    private boolean canNavigate() {
        // A null top fragment fails every instanceof test, so with nothing on screen navigation is
        // allowed. While any listed screen is on top, onResume, onStart, onConfigurationChanged
        // and onWindowFocusChanged skip their Unity player calls.
        Fragment currentFragment = getCurrentFragment();
        return !(currentFragment instanceof OrientationFragment) && !(currentFragment instanceof PasswordPromptFragment) && !(currentFragment instanceof ParentConsentGreetingFragment)
                && !(currentFragment instanceof ChannelsExpandedFragment) && !(currentFragment instanceof RemovedItemsFragment) && !(currentFragment instanceof LearningPathFragment) &&
                !(currentFragment instanceof ContentPreviewFragment);

    }

    /**
     * True only when a SubscriptionExpireFragment is on top. showDefaultFragment uses this so it
     * never pushes a second one.
     */
    private boolean isDialogFragmentShown() {
        Fragment currentFragment = getCurrentFragment();
        return currentFragment != null && currentFragment instanceof SubscriptionExpireFragment;
    }

    /**
     * True only when a TimeUpFragment is on top. showHomeIfLoggedIn and onAssetsReady use this to
     * avoid pushing another.
     */
    private boolean isOnHomeFragment() {
        Fragment currentFragment = getCurrentFragment();
        return currentFragment != null && currentFragment instanceof TimeUpFragment;
    }

    /**
     * Observes getKeysLoaded, as bound in onCreateContent.
     */
    private Observer<Boolean> splashObserver = value -> onAuthChanged(value);

    /**
     * Persists the active profile once the observed value turns true.
     */
    private void onAuthChanged(Boolean newAuthValue) {
        if (newAuthValue) {
            viewModel.persistActiveProfile();
        }
    }

    /**
     * Display home screen only when logged in.
     */
    private void showHomeIfLoggedIn() {
        // Without a token, the login path runs instead and nothing below executes.
        if (ensureLoggedIn()) {
            popBackStackNowTo(null);
            if (!isOnHomeFragment()) {
                resetContent();
                // Clears every dialog, including those nested in child fragments, before the new
                // screen appears.
                dismissAllDialogs(getSupportFragmentManager());
                // The screen pushed here is a TimeUpFragment, the same class isOnHomeFragment
                // checks for.
                showFragment(new TimeUpFragment());
            }
        }
    }

    /**
     * Leaves the time-up screen once time is no longer up: night mode is turned off and the home
     * screen replaces the time-up screen.
     */
    public void exitTimeUp() {
        // Runs in this order: night mode off, content reset, then showGameFragment with no
        // arguments, which pushes a LearningPathFragment.
        disableNightMode();
        resetContent();
        showGameFragment();
    }

    /**
     * Executed when profile loading is successful
     */
    private void onAssetsReady() {
        // Only shows the game screen when the fragment manager holds no fragments, so a screen
        // that was already restored or pushed is kept. The splash is hidden in either case.
        if (getSupportFragmentManager().getFragments().size() == 0) {
            if (!isOnHomeFragment()) {
                showGameFragment();
            }
        }
        hideSplash();
    }

    /**
     * Executed when assets are loaded but no login token is available
     */
    private void onAssetsFailed() {
        // showLogin runs only when nothing is on screen, while hideSplash always runs.
        if (getSupportFragmentManager().getFragments().size() == 0) {
            showLogin();
        }
        hideSplash();
    }

    /**
     * Behind the login check, pushes an animated ConversationFragment tagged with its class name.
     * Unlike most show methods, there is no same-screen guard, so repeated calls can stack copies.
     */
    public void showAuthFragment(Bundle args) {
        if (ensureLoggedIn()) {
            showFragmentAnimated(ConversationFragment.newInstance(args), ConversationFragment.class.getName(), true);
        }
    }

    /**
     * This null-or-different-class test is the guard most show methods below share. With nothing
     * on screen the fragment is pushed, and with a fragment of the same class on top the call does
     * nothing. The tag is the class name, so findFragmentByTag can find the fragment later.
     */
    public void showCurrentSubscriptionFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof CurrentSubscriptionFragment)) {
            showFragmentWithTag(new CurrentSubscriptionFragment(), CurrentSubscriptionFragment.class.getName());
        }
    }

    /**
     * Display Conversation fragment when not on top of stack.
     */
    public void showPageFragment(Bundle... args) {
        // Checks login, then pops the back stack before reading the top, so the guard sees the
        // screen left after popping.
        if (ensureLoggedIn()) {
            popBackStackNowTo(null);
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment == null || !(currentFragment instanceof DashboardChatFragment)) {
                resetContent();
                // Only exactly one bundle is forwarded. Both showPageFragment() and
                // showPageFragment(a, b) build a DashboardChatFragment with no arguments.
                if (args.length == 1) {
                    showFragment(DashboardChatFragment.newInstance(args[0]));
                } else {
                    showFragment(new DashboardChatFragment());
                }
            }

        }
    }

    /**
     * Display Conversation fragment regardless where we are in the stack.
     */
    public void showPageFragmentDirect(Bundle args) {
        // There is no login check, no back-stack pop and no same-screen guard, so this can run at
        // any stack depth and can add a second DashboardChatFragment.
        showFragmentSafely(DashboardChatFragment.newInstance(args), DashboardChatFragment.class.getName());
    }

    public void showDetailFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof DiscoverFragment)) {
            // The DiscoverFragment is built from args and tagged with its class name, following
            // the shared guard.
            showFragmentWithTag(DiscoverFragment.newInstance(args), DiscoverFragment.class.getName());
        }
    }

    public void showSubFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof TimerWizardFragment)) {
            // Opens the TimerWizardFragment with args under the shared guard.
            showFragmentWithTag(TimerWizardFragment.newInstance(args), TimerWizardFragment.class.getName());
        }
    }

    public void showFeedbackFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof FeedbackFragment)) {
            showFragmentWithTag(new FeedbackFragment(), FeedbackFragment.class.getName());
        }
    }

    /**
     * Used when time runs out. The actual navigation happens later, in shouldHide.
     */
    @Override
    protected void onTimeUp() {
        // The fade controller later calls shouldHide, which decides whether to move to the
        // time-up screen.
        fadeController.startFade();
    }

    public void showForgotPasswordFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ForgotPasswordFragment)) {
            showFragmentWithTag(new ForgotPasswordFragment(), ForgotPasswordFragment.class.getName());
        }
    }

    /**
     * The alert is kept in currentDialog so onPause can close it, and its only button just
     * dismisses it.
     */
    public void showNoGamesDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sorry));
        builder.setMessage(getString(R.string.no_games));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Show a timer dialog fragment with supplied arguments.
     *
     * @param args Arguments for Dialog.
     * @return Return dialog object for later use.
     */
    public TimerDialogFragment showAndReturnFragment(Bundle args) {
        // Returns the same instance registered under its class name, so callers can keep working
        // with it and dismissAlertDialogs can later find it by tag.
        TimerDialogFragment timer = TimerDialogFragment.newInstance(args);
        showDialog(timer, TimerDialogFragment.class.getName());
        return timer;
    }

    /**
     * A tap on the time progress bar opens the timer dialog.
     */
    @Override
    protected void onTimeProgressClicked() {
        showAndReturnFragment(null);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this activity, so configuration
        // changes reuse the same instance and its loaded state.
        viewModel = ViewModelProviders.of(this).get(AssetLoadViewModel.class);
        // add observers
        viewModel.getAssetLoadResult().observe(this, assetLoadObserver);
        viewModel.getProfilesLoaded().observe(this, profileObserver);
        viewModel.getKeysLoaded().observe(this, splashObserver);
        // start loading
        viewModel.loadApiKeys();
        viewModel.releaseSession();
        // Created last, using getAnimationContainer and handler from the base class, with this
        // activity as the hide condition.
        fadeController = new FadeAnimationController(getAnimationContainer(), handler, this);
    }

    /**
     * Follows the same single-bundle rule as showPageFragment. Unlike that method, there is no
     * login check and no back-stack pop before the guard.
     */
    public void showGameFragment(Bundle... args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof LearningPathFragment)) {
            if (args.length == 1) {
                showFragmentSafely(LearningPathFragment.newInstance(args[0]), LearningPathFragment.class.getName());
            } else {
                showFragmentSafely(new LearningPathFragment(), LearningPathFragment.class.getName());
            }
        }
    }

    public void showLoginFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof LoginFragment)) {
            showFragmentWithTag(new LoginFragment(), LoginFragment.class.getName());
        }
    }

    public void showLogoutFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof LogoutFragment)) {
            showFragmentWithTag(new LogoutFragment(), LogoutFragment.class.getName());
        }
    }

    public void showChildNameUpdateFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ChildNameUpdateFragment)) {
            showFragmentWithTag(ChildNameUpdateFragment.newInstance(args), ChildNameUpdateFragment.class.getName());
        }
    }

    public void showParentMenuFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ParentMenuFragment)) {
            showFragmentWithTag(new ParentMenuFragment(), ParentMenuFragment.class.getName());
        }
    }

    /**
     * Show a password fragment
     */
    public void showPasswordPrompt() {
        Fragment currentFragment = getCurrentFragment();
        // A PasswordPromptFragment on top also makes canNavigate return false.
        if (currentFragment == null || !(currentFragment instanceof PasswordPromptFragment)) {
            showFragmentWithTag(new PasswordPromptFragment(), PasswordPromptFragment.class.getName());
        }
    }

    /**
     * Pushes PhotoViewFragment as a normal screen. showPhotoViewFragmentDirect shows the same
     * class as a dialog under the same tag, without a guard.
     */
    public void showPhotoViewFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof PhotoViewFragment)) {
            showFragmentWithTag(PhotoViewFragment.newInstance(args), PhotoViewFragment.class.getName());
        }
    }

    public void showPhotoViewFragmentDirect(Bundle args) {
        // Goes through showDialog with the class-name tag listed in dialogTags, so
        // dismissDialogFragments can close it.
        showDialog(PhotoViewFragment.newInstance(args), PhotoViewFragment.class.getName());
    }

    public void showPolicyTermsFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof PolicyTermsFragment)) {
            showFragmentWithTag(PolicyTermsFragment.newInstance(args), PolicyTermsFragment.class.getName());
        }
    }

    public void showProfileSwitcher() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ProfileSwitchFragment)) {
            showFragmentWithTag(new ProfileSwitchFragment(), ProfileSwitchFragment.class.getName());
        }
    }

    public void showRemovedItemsFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof RemovedItemsFragment)) {
            // A RemovedItemsFragment on top also blocks canNavigate, pausing the lifecycle
            // forwarding to Unity.
            showFragmentWithTag(RemovedItemsFragment.newInstance(args), RemovedItemsFragment.class.getName());
        }
    }

    public void showSafeChannelFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof SafeChannelFragment)) {
            showFragmentWithTag(SafeChannelFragment.newInstance(args), SafeChannelFragment.class.getName());
        }
    }

    /**
     * The returned fragment is the one dismissDialogFragments later finds through the matching
     * dialogTags entry.
     */
    public ScoreNotificationFragment showScoreNotificationFragment(Bundle args) {
        ScoreNotificationFragment fragment = ScoreNotificationFragment.newInstance(args);
        showDialog(fragment, ScoreNotificationFragment.class.getName());
        return fragment;
    }

    public void showScoreInfoFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ScoreInfoFragment)) {
            showFragmentWithTag(new ScoreInfoFragment(), ScoreInfoFragment.class.getName());
        }
    }

    public void showTextSearchFragment() {
        // Checks login first. Once a TextSearchFragment2 is on top, canChangeFragment returns
        // false.
        if (ensureLoggedIn()) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment == null || !(currentFragment instanceof TextSearchFragment2)) {
                showFragmentWithTag(new TextSearchFragment2(), TextSearchFragment2.class.getName());
            }
        }
    }

    @Override
    public boolean shouldHide() {
        if (isResumedState()) {
            showHomeIfLoggedIn();
            return true;
        }
        return false;
    }

    /**
     * With popMatch set, one back-stack entry is popped immediately before the push, so the result
     * replaces the screen beneath it instead of stacking on top. The pop is skipped too when a
     * SearchResultFragment is already on top.
     */
    public void showMessageFragment(String topic, boolean popMatch) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof SearchResultFragment)) {
            if (popMatch) {
                // pops out intermediate fragment.
                getSupportFragmentManager().popBackStackImmediate();
            }
            showFragmentWithTag(SearchResultFragment.newInstance(topic), SearchResultFragment.class.getName());
        }
    }

    /**
     * Walks the fragment tree depth first. Each DialogFragment at this level is closed with
     * dismissAllowingStateLoss, which does not throw after state has been saved, and every child
     * manager is then searched the same way. Non-dialog fragments are not closed but are still
     * searched.
     */
    public void dismissAllDialogs(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        // A null fragment list ends this level without any work.
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                dialogFragment.dismissAllowingStateLoss();
            }
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            if (childFragmentManager != null) {
                dismissAllDialogs(childFragmentManager);
            }
        }
    }

    public void showSetPasswordFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof SetPasswordFragment)) {
            showFragmentWithTag(SetPasswordFragment.newInstance(args), SetPasswordFragment.class.getName());
        }
    }

    public void showSignUpFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof SignUpFragment)) {
            showFragmentWithTag(new SignUpFragment(), SignUpFragment.class.getName());
        }
    }

    public void showSingleAppModeFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof SingleAppModeFragment)) {
            showFragmentWithTag(new SingleAppModeFragment(), SingleAppModeFragment.class.getName());
        }
    }

    /**
     * After the login check and pop, pushes a SubscriptionExpireFragment unless one is already on
     * top. onNewIntent calls this when the subscription preference is off.
     */
    public void showDefaultFragment() {
        if (ensureLoggedIn()) {
            popBackStackNowTo(null);
            if (!isDialogFragmentShown()) {
                resetContent();
                showFragment(new SubscriptionExpireFragment());
            }
        }
    }

    public void showTimerSettingsFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof TimerSettingsFragment)) {
            showFragmentWithTag(TimerSettingsFragment.newInstance(args), TimerSettingsFragment.class.getName());
        }
    }

    /**
     * Returns true with nothing on screen. Only a DashboardChatFragment or TextSearchFragment2 on
     * top makes it false.
     */
    public boolean canChangeFragment() {
        Fragment currentFragment = getCurrentFragment();
        return !(currentFragment instanceof DashboardChatFragment) && !(currentFragment instanceof TextSearchFragment2);
    }

    public void showChangePasswordFragment2() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ChangePasswordFragment2)) {
            showFragmentWithTag(new ChangePasswordFragment2(), ChangePasswordFragment2.class.getName());
        }
    }

    public void showChangeUsernameFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ChangeUsernameFragment)) {
            showFragmentWithTag(new ChangeUsernameFragment(), ChangeUsernameFragment.class.getName());
        }
    }

    /**
     * When pushFragment is true the screen goes through showFragmentWithTag, and when false
     * through showFragmentSlide. Both use the class-name tag and sit behind the same guard.
     */
    public void showVerifyEmailFragment(Bundle args, boolean pushFragment) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof VerifyEmailFragment)) {
            if (pushFragment) {
                showFragmentWithTag(VerifyEmailFragment.newInstance(args), VerifyEmailFragment.class.getName());
            } else {
                showFragmentSlide(VerifyEmailFragment.newInstance(args), VerifyEmailFragment.class.getName());
            }
        }
    }

    /**
     * Looks up each alertTags entry. Entries with no matching fragment, or a fragment that is not
     * a DialogFragment, are skipped. Closing uses plain dismiss, not dismissAllowingStateLoss.
     */
    public void dismissAlertDialogs() {
        for (String tag : alertTags) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * The returned dialog is registered under the tag that dismissDialogFragments searches for.
     */
    public CertificateAchievementFragment showCertificateAchievementFragment(Bundle args) {
        CertificateAchievementFragment fragment = CertificateAchievementFragment.newInstance(args);
        showDialog(fragment, CertificateAchievementFragment.class.getName());
        return fragment;
    }

    /**
     * Applies the same lookup and skip rules as dismissAlertDialogs, but over dialogTags.
     */
    public void dismissDialogFragments() {
        for (String tag : dialogTags) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * The fragment shown is a ChildNameSettingFragment, pushed untagged through showFragment, the
     * same path showChildNameSettingFragment takes when push is false.
     */
    public void showAddChildWizardFragment(Bundle args) {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof ChildNameSettingFragment)) {
            showFragment(ChildNameSettingFragment.newInstance(args));
        }
    }

    Boolean flag = false;

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void showSpokenResultFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof SpokenResultFragment)) {
            showFragmentWithTag(SpokenResultFragment.newInstance(args), SpokenResultFragment.class.getName());
        }
    }

    public void showParentAccountFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ParentAccountFragment)) {
            showFragmentWithTag(new ParentAccountFragment(), ParentAccountFragment.class.getName());
        }
    }

    /**
     * A ContentPreviewFragment on top also blocks canNavigate.
     */
    public void showContentPreviewFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ContentPreviewFragment)) {
            showFragmentWithTag(ContentPreviewFragment.newInstance(args), ContentPreviewFragment.class.getName());
        }
    }

    public void showActivityLogFragment(Bundle args) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof ActivityLogFragment)) {
            showFragmentWithTag(ActivityLogFragment.newInstance(args), ActivityLogFragment.class.getName());
        }
    }

    /**
     * Handles component behaviors.
     */
    public void handleAction(int actionCode, String... data) {
        // Codes 0 to 6 each map to one call, and any other code is ignored. Codes 4 and 5 read
        // data[0], so they need at least one string, and an empty array throws
        // ArrayIndexOutOfBoundsException. For example, handleAction(4, s) calls ConvoShowImage(s).
        switch (actionCode) {
            case 0:
                zoomIn();
                break;
            case 1:
                zoomOut();
                break;
            case 2:
                showGreetingsFrog();
                break;
            case 3:
                ConvoNoMedia();
                break;
            case 4:
                ConvoShowImage(data[0]);
                break;
            case 5:
                ConvoPlayVideo(data[0]);
                break;
            case 6:
                showNightMode();
                break;
        }
    }

    // **************************************************
    // Activity life cycle controls
    // **************************************************

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The paused preference is cleared and the Unity player is told of the change only when
        // canNavigate allows it.
        super.onConfigurationChanged(newConfig);
        if (canNavigate()) {
            diComponent.getPreferences().setPaused(false);
            unityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any of these four extras enters a priority chain: time-up preference first, then
        // subscription off, then login_success, then DashboardChatFragment.profileOpened, and
        // otherwise the game screen. For example, a login_success intent while time is up shows
        // the TimeUpFragment, not the game.
        if (intent.hasExtra("login_success") || intent.hasExtra("extra.access.denied") ||
                intent.hasExtra("from_sign_up") || intent.hasExtra("credential_update")) {
            if (diComponent.getPreferences().isTimesUp()) {
                showHomeIfLoggedIn();
            } else if (!diComponent.getPreferences().isSubscriptionOn()) {
                showDefaultFragment();
            } else if (intent.hasExtra("login_success")) {
                showGameFragment();
            } else if (DashboardChatFragment.profileOpened) {
                // The flag is reset after the dashboard is shown, so the next such intent falls
                // through to the game screen.
                showPageFragment();
                DashboardChatFragment.profileOpened = false;
            } else {
                showGameFragment();
            }
        } else if (intent.hasExtra("logout_success")) {
            // On logout, loading restarts from loadApiKeys, then showLogin clears the token and
            // shows the consent greeting.
            viewModel.loadApiKeys();
            showLogin();
        } else if (intent.hasExtra("extra.times.up")) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the no-games alert held in currentDialog is closed here.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Pending fades are cancelled so shouldHide is not triggered while paused.
        fadeController.cancelAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When resizable windows are allowed, resume work is skipped unless multi-window mode
        // changed to true. In that case onStart resumes the player instead.
        if (MultiWindowSupport.getAllowResizableWindow(this) && !MultiWindowSupport.isMultiWindowModeChangedToTrue(this)) {
            return;
        }
        if (canNavigate()) {
            diComponent.getPreferences().setPaused(false);
            // Because initialized is static, the volume mute runs once per process, not once per
            // activity instance. Afterwards the flag stays false.
            if (initialized) {
                muteMasterVolume();
                initialized = false;
            }
            unityPlayer.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Acts only when resizable windows are allowed, which is the case where onResume may
        // return early.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        if (canNavigate()) {
            unityPlayer.resume();
        }
    }

    @Override
    public void onUnitySceneStart() {
        super.onUnitySceneStart();
        // Releases game state in the view model as soon as a Unity scene starts.
        viewModel.releaseGame();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Uses the same gating as onConfigurationChanged: the paused flag is cleared and focus is
        // forwarded to Unity only while canNavigate is true.
        if (canNavigate()) {
            diComponent.getPreferences().setPaused(false);
            unityPlayer.windowFocusChanged(hasFocus);
        }
    }

    public void showAddChildWizardFragment2() {
        Fragment fragment = getCurrentFragment();

        // Pushes an AddChildWizardFragment2 untagged through showFragment, unless one is already
        // on top.
        if(fragment==null|| !(fragment instanceof AddChildWizardFragment2)){
            showFragment(new AddChildWizardFragment2());
        }





    }

    public void showAgeRangeFragment(Bundle args) {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof AgeRangeFragment)) {
            // Builds the AgeRangeFragment from args under the shared guard.
            showFragmentWithTag(AgeRangeFragment.newInstance(args), AgeRangeFragment.class.getName());
        }
    }

    public void showAppSettingsFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof AppSettingsFragment)) {
            showFragmentWithTag(new AppSettingsFragment(), AppSettingsFragment.class.getName());
        }
    }


    public void showBlockedContentScreen(Bundle args) {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof BlockedContentScreen)) {
            // The BlockedContentScreen is built from args and tagged with its class name.
            showFragmentWithTag(BlockedContentScreen.newInstance(args), BlockedContentScreen.class.getName());
        }
    }

    public void showCertificateListFragment(Bundle args) {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof CertificateListFragment)) {
            showFragmentWithTag(CertificateListFragment.newInstance(args), CertificateListFragment.class.getName());
        }
    }

    public void showChangePasswordFragment() {
        Fragment fragment = getCurrentFragment();
        // Opens the same ChangePasswordFragment2 as showChangePasswordFragment2, with the same
        // guard and tag.
        if (fragment == null || !(fragment instanceof ChangePasswordFragment2)) {
            showFragmentWithTag(new ChangePasswordFragment2(), ChangePasswordFragment2.class.getName());
        }
    }

    public void showSubscriptionRenewal() {
        Fragment fragment = getCurrentFragment();
        // Pushes a SubscriptionChangeFragment, skipping the push when one is already on top.
        if (fragment == null || !(fragment instanceof SubscriptionChangeFragment)) {
            showFragmentWithTag(new SubscriptionChangeFragment(), SubscriptionChangeFragment.class.getName());
        }
    }

    public void showChildDetailsFragment(Bundle args) {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof ChildDetailsFragment)) {
            showFragmentWithTag(ChildDetailsFragment.newInstance(args), ChildDetailsFragment.class.getName());
        }
    }

    public void showChildNameSettingFragment(Bundle args, boolean push){
        Fragment fragment = getCurrentFragment();
        // When push is true the fragment goes through showFragmentWithTag with the class name.
        // When false it goes through showFragment with no tag, the same path
        // showAddChildWizardFragment takes.
        if (fragment == null || !(fragment instanceof ChildNameSettingFragment)) {
            if(push)
            showFragmentWithTag(ChildNameSettingFragment.newInstance(args), ChildNameSettingFragment.class.getName());
            else
            showFragment(ChildNameSettingFragment.newInstance(args));
        }
    }

    public void showChildProfileListFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof ChildProfileListFragment)) {
            showFragmentWithTag(new ChildProfileListFragment(), ChildProfileListFragment.class.getName());
        }
    }

    public void showChannelsExpandedFragment(Bundle args) {
        Fragment fragment = getCurrentFragment();
        // While a ChannelsExpandedFragment is on top, canNavigate is false, so lifecycle callbacks
        // skip the Unity player.
        if (fragment == null || !(fragment instanceof ChannelsExpandedFragment)) {
            showFragmentWithTag(ChannelsExpandedFragment.newInstance(args), ChannelsExpandedFragment.class.getName());
        }
    }
}
