package com.belvilio.kai.ui.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.game.GameAssetService;
import com.belvilio.kai.timer.KaiTimerWorkQueue;

import app.api.KaiRequestFactory;
import app.api.TimeTrackerApi;
import app.learning.LearningPathFragment;
import app.prefs.AppPreferences;
import app.screens.DashboardChatFragment;
import app.screens.DiscoverFragment;
import app.screens.TextSearchFragment2;
import app.screens.ParentConsentGreetingFragment;
import app.screens.ScoreInfoFragment;
import app.screens.ScoreNotificationFragment;
import app.screens.TimeUpFragment;
import app.screens.TimerDialogFragment;
import app.ui2.ChangePasswordFragment2;
import app.ui2.ChangeUsernameFragment;
import app.ui2.ChildNameSettingFragment;
import app.ui2.LoginFragment;
import app.ui2.ParentAccountFragment;
import app.ui2.ParentMenuFragment;
import app.ui2.PasswordPromptFragment;
import app.ui2.ProfileSwitchFragment;
import app.ui2.SetPasswordFragment;
import app.ui2.SignUpFragment;
import app.ui2.TimerSettingsFragment;
import app.ui2.VerifyEmailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendRule;

import com.unity3d.player.UnityPlayer;

import static org.robolectric.Shadows.shadowOf;

/** The launcher's start sequence and its routing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static ActivityController<DashboardActivity> launched;

    /** The launcher is closed as the user leaves it, so what it holds in the app's singletons is let go. */
    @After
    public void tearDown() {
        if (launched != null) launched.pause().stop().destroy();
        launched = null;
    }

    @Before
    public void setUp() {
        NAuth.getInstance().init(RuntimeEnvironment.getApplication());
        // The host plays any video the app hands it (the greeting's preview clip).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Without a login token the start sequence ends on the parent consent greeting. */
    @Test
    public void startsOnParentConsentWithoutToken() {
        DashboardActivity activity = launch();
        awaitScreen(activity, ParentConsentGreetingFragment.class);
    }

    /** With a login token the profiles load and the learning path is the first screen. */
    @Test
    public void startsOnLearningPathWithToken() throws Exception {
        backend.signIn();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
    }

    /** The profile button on the learning path opens the parent area behind the parental gate. */
    @Test
    public void profileButtonOpensParentAreaBehindGate() throws Exception {
        backend.signIn();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.profileContainer).performClick();
        awaitScreen(activity, PasswordPromptFragment.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ParentMenuFragment.class.getName()) != null);
    }

    /** One password per visit: the parent menu's screens open without asking again; back on the child's screens it asks. */
    @Test
    public void parentAreaAsksPasswordOncePerVisit() throws Exception {
        backend.signIn();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.parent_account).performClick();
        awaitScreen(activity, ParentAccountFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.name).performClick();
        awaitScreen(activity, ChangeUsernameFragment.class);
        activity.onBackPressed();
        awaitScreen(activity, ParentAccountFragment.class);
        activity.onBackPressed();
        awaitScreen(activity, ParentMenuFragment.class);
        activity.onBackPressed();
        awaitScreen(activity, LearningPathFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.profileContainer).performClick();
        awaitScreen(activity, PasswordPromptFragment.class);
    }

    /** Change password in the parent account signs in again with the new password and adds no child. */
    @Test
    public void changePasswordAddsNoChild() throws Exception {
        backend.signIn();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.parent_account).performClick();
        awaitScreen(activity, ParentAccountFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.change_password).performClick();
        awaitScreen(activity, ChangePasswordFragment2.class);
        View form = activity.getCurrentFragment().requireView();
        ((EditText) form.findViewById(R.id.text_password)).setText("secret2");
        form.findViewById(R.id.btn_verify).performClick();
        boolean[] restarted = {false};
        await(() -> {
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                restarted[0] |= started.getBooleanExtra("credential_update", false);
            }
            return restarted[0];
        });
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        assertTrue(restarted[0] && profiles.getResponse().getProfiles().length == 1);
    }

    /** The chat's profile button lists the children; the one tapped becomes the active profile. */
    @Test
    public void profileSwitchMakesChosenChildActive() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        new KaiRequestFactory().createDefaultProfile().execute();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        activity.showPageFragment();
        awaitScreen(activity, DashboardChatFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.profile_img_dashboard).performClick();
        enterPassword(activity);
        awaitScreen(activity, ProfileSwitchFragment.class);
        RecyclerView children = activity.getCurrentFragment().requireView().findViewById(R.id.recycler);
        await(() -> children.getChildCount() == 2);
        children.getChildAt(1).performClick();
        awaitScreen(activity, DashboardChatFragment.class);
        assertEquals("Child 2", AppPreferences.getInstance().getActiveProfile().getName());
    }

    /** A limit set from the parent menu's timer counts down on the child's screens and ends in time-up. */
    @Test
    public void timerLimitEndsInTimeUp() throws Exception {
        backend.signIn();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.timer_settings).performClick();
        awaitScreen(activity, TimerSettingsFragment.class);
        View timer = activity.getCurrentFragment().requireView();
        await(() -> timer.findViewById(R.id.timer_deactive_group).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 23; i++) timer.findViewById(R.id.img_timer_minus).performClick();
        timer.findViewById(R.id.btn_set_timer).performClick();
        ProgressBar bar = activity.findViewById(R.id.time_progress);
        await(() -> bar.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        activity.onBackPressed();
        awaitScreen(activity, LearningPathFragment.class);
        backend.server().advance(5 * 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitScreen(activity, TimeUpFragment.class);
    }

    /** "Sign up" on the greeting: name and email, the mailed code, a password, then the child's name. */
    @Test
    public void signUpVerifiesMailedCode() {
        DashboardActivity activity = launch();
        awaitScreen(activity, ParentConsentGreetingFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.btn_sign_up).performClick();
        awaitScreen(activity, SignUpFragment.class);
        View form = activity.getCurrentFragment().requireView();
        ((EditText) form.findViewById(R.id.text_name)).setText("Ann");
        ((EditText) form.findViewById(R.id.text_email)).setText("ann@example.org");
        form.findViewById(R.id.btn_signup).performClick();
        awaitScreen(activity, VerifyEmailFragment.class);
        enterMailedCode(backend, activity.getCurrentFragment().requireView(), "ann@example.org");
        awaitScreen(activity, SetPasswordFragment.class);
        View password = activity.getCurrentFragment().requireView();
        ((EditText) password.findViewById(R.id.text_password)).setText("secret1");
        password.findViewById(R.id.btn_signup).performClick();
        // The child's name is a parental screen: it waits behind the password gate.
        awaitScreen(activity, PasswordPromptFragment.class);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(ChildNameSettingFragment.class::isInstance));
        assertTrue(NAuth.getInstance().isTokenAvailable());
    }

    /** "Log in" on the greeting: email and password, then the mailed code sign in and restart the launcher. */
    @Test
    public void loginWithMailedCode() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        DashboardActivity activity = launch();
        awaitScreen(activity, ParentConsentGreetingFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.btn_login).performClick();
        awaitScreen(activity, LoginFragment.class);
        View login = activity.getCurrentFragment().requireView();
        ((EditText) login.findViewById(R.id.text_email)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.text_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        awaitScreen(activity, VerifyEmailFragment.class);
        enterMailedCode(backend, activity.getCurrentFragment().requireView(), "ann@example.org");
        boolean[] restarted = {false};
        await(() -> {
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                restarted[0] |= started.getBooleanExtra("login_success", false);
            }
            return restarted[0];
        });
        assertTrue(NAuth.getInstance().isTokenAvailable() && restarted[0]);
    }

    /** Once a time limit is set the progress bar counts down; a tap on it opens the timer dialog. */
    @Test
    public void timeProgressTapOpensTimerDialog() throws Exception {
        backend.signIn();
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        new TimeTrackerApi().startTracker(600, AppPreferences.getInstance().getActiveProfile()).execute();
        View bar = activity.findViewById(R.id.time_progress);
        await(() -> bar.getVisibility() == View.VISIBLE);
        assertTrue("time progress shown", bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(TimerDialogFragment.class.getName()) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(TimerDialogFragment.class.getName()) != null);
    }

    /** On the chat, a tap on the score shows it; closing that opens the score info screen. */
    @Test
    public void scoreTapLeadsToScoreInfo() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        activity.showPageFragment();
        awaitScreen(activity, DashboardChatFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.score_img).performClick();
        String scoreTag = ScoreNotificationFragment.class.getName();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(scoreTag) != null);
        ((ScoreNotificationFragment) activity.getSupportFragmentManager().findFragmentByTag(scoreTag))
                .requireView().findViewById(R.id.rootContainer).performClick();
        awaitScreen(activity, ScoreInfoFragment.class);
    }

    /** Explore on the learning path opens Discover once the clouds have left; its search button opens the text search. */
    @Test
    public void exploreOpensDiscoverAndSearch() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.exploreButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitScreen(activity, DiscoverFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.searchButton).performClick();
        awaitScreen(activity, TextSearchFragment2.class);
    }

    /** A message typed on the chat goes to the avatar's chat bot, which the engine runs. */
    @Test
    public void typedChatMessageGoesToAvatar() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launch();
        awaitScreen(activity, LearningPathFragment.class);
        activity.showPageFragment();
        awaitScreen(activity, DashboardChatFragment.class);
        int before = UnityPlayer.getSentMessages().size();
        EditText input = activity.getCurrentFragment().requireView().findViewById(R.id.etTextInput);
        input.setText("Tell me about dogs");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(new ArrayList<>(UnityPlayer.getSentMessages()).stream().skip(before)
                .anyMatch(m -> m[1].equals("VoiceInput") && m[2].contains("Tell me about dogs")));
    }

    /** On a code screen: the code last mailed to the address, then verify. */
    public static void enterMailedCode(BackendRule backend, View verify, String email) {
        ((EditText) verify.findViewById(R.id.text_code)).setText(backend.server().lastCode(email));
        verify.findViewById(R.id.btn_verify).performClick();
    }

    /** From the learning path: the profile button, the right password, then the parent menu. */
    private static void openParentMenu(DashboardActivity activity) {
        activity.getCurrentFragment().requireView().findViewById(R.id.profileContainer).performClick();
        enterPassword(activity);
        awaitScreen(activity, ParentMenuFragment.class);
    }

    /** On the password prompt: the account's password, then log in. */
    private static void enterPassword(DashboardActivity activity) {
        awaitScreen(activity, PasswordPromptFragment.class);
        View prompt = activity.getCurrentFragment().requireView();
        ((EditText) prompt.findViewById(R.id.text_password)).setText("secret1");
        prompt.findViewById(R.id.btn_login).performClick();
    }

    /** The launcher, with its Unity scene reported started as the engine does once it has loaded. */
    static DashboardActivity launch() {
        launched = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = launched.get();
        activity.onUnitySceneStart();
        return activity;
    }

    private static void awaitScreen(DashboardActivity activity, Class<? extends Fragment> screen) {
        await(() -> screen.isInstance(activity.getCurrentFragment()));
        System.out.println("Screen shown: " + activity.getCurrentFragment());
        assertTrue(screen.getSimpleName() + " shown", screen.isInstance(activity.getCurrentFragment()));
    }

    /**
     * Runs the main looper, and the services the app starts (as Android would), until the condition
     * holds; requests answer on worker threads.
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (GameAssetService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(GameAssetService.class, started).create().startCommand(0, 1);
                } else if (KaiTimerWorkQueue.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(KaiTimerWorkQueue.class, started).create().startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
