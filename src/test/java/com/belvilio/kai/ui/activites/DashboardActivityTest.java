/*
 * Drives DashboardActivity under Robolectric through its start, sign-up, log-in, parental gate,
 * chat, search, Discover, timer and subscription screens, while BackendRule answers the app's
 * requests. Every test starts through launch(), which keeps the ActivityController in the static
 * field launched, so tearDown can destroy it and helpers can feed it a new intent or a
 * configuration change. Nothing waits on sleeps alone: await() loops, idling the main looper and
 * running started services by hand until a condition holds, and awaitScreen() uses it to wait
 * until getCurrentFragment() is a given class. The helpers build on each other: search on
 * launchOnLearningPath and openDiscover, logIn on openCodeScreen and enterMailedCode,
 * openParentMenu on enterPassword.
 */
package com.belvilio.kai.ui.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.subscription.SubscriptionProductBean;
import com.belvilio.kai.corella.responses.LiveVideoModerationResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.game.GameAssetService;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.timer.KaiTimerWorkQueue;
import com.belvilio.kai.ui.views.SubscriptionPlanView;

import app.api.ContentApi;
import app.api.KaiRequestFactory;
import app.api.TimeTrackerApi;
import app.learning.LearningContentAdapter;
import app.learning.LearningPathFragment;
import app.prefs.AppPreferences;
import app.screens.ContentPreviewFragment;
import app.screens.CurrentSubscriptionFragment;
import app.screens.DashboardChatFragment;
import app.screens.DiscoverFragment;
import app.screens.RemovedItemsFragment;
import app.screens.SearchResultFragment;
import app.screens.SubscriptionChangeFragment;
import app.screens.TextSearchFragment2;
import app.screens.ParentConsentGreetingFragment;
import app.screens.ScoreInfoFragment;
import app.screens.ScoreNotificationFragment;
import app.screens.TimeUpFragment;
import app.screens.TimerDialogFragment;
import app.ui2.ActivityLogFragment;
import app.ui2.AddChildWizardFragment2;
import app.ui2.AgeRangeFragment;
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
import app.ui2.TimerWizardFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendRule;

import parental.wizard.SubscriptionExpireFragment;

import com.unity3d.player.UnityPlayer;

import static org.robolectric.Shadows.shadowOf;

/** The launcher's start sequence and its routing, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own rule. Tests put
     * accounts, subscriptions and content on it before they launch.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Static, because the static helpers (launch, awaitRestart's callers, tearDown) all reach the
     * same controller. It holds only the latest launch.
     */
    private static ActivityController<DashboardActivity> launched;

    /** The launcher is closed as the user leaves it, so what it holds in the app's singletons is let go. */
    @After
    public void tearDown() {
        // Runs the remaining lifecycle in order. The null check covers a test that failed before
        // launch() assigned the field.
        if (launched != null) launched.pause().stop().destroy();
        launched = null;
    }

    @Before
    public void setUp() {
        // Initialised with the application before each launch, since the start sequence's token
        // check and the isTokenAvailable() asserts both go through NAuth.
        NAuth.getInstance().init(RuntimeEnvironment.getApplication());
        // The host plays any video the app hands it (the greeting's preview clip).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Without a login token the start sequence ends on the parent consent greeting. */
    @Test
    public void startsOnParentConsentWithoutToken() {
        // No signIn here, so no token exists when the launcher starts.
        DashboardActivity activity = launch();
        awaitScreen(activity, ParentConsentGreetingFragment.class);
    }

    /** With a login token the profiles load and the learning path is the first screen. */
    @Test
    public void startsOnLearningPathWithToken() throws Exception {
        backend.signIn();
        // The check lives in launchOnLearningPath's awaitScreen; the returned activity is not used
        // further.
        DashboardActivity activity = launchOnLearningPath();
    }

    /** The profile button on the learning path opens the parent area behind the parental gate. */
    @Test
    public void profileButtonOpensParentAreaBehindGate() throws Exception {
        backend.signIn();
        DashboardActivity activity = launchOnLearningPath();
        activity.getCurrentFragment().requireView().findViewById(R.id.profileContainer).performClick();
        awaitScreen(activity, PasswordPromptFragment.class);
        // The parent menu is already added under its class name while the prompt shows, so the
        // gate sits in front of that menu, not in place of it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ParentMenuFragment.class.getName()) != null);
    }

    /** One password per visit: the parent menu's screens open without asking again; back on the child's screens it asks. */
    @Test
    public void parentAreaAsksPasswordOncePerVisit() throws Exception {
        backend.signIn();
        DashboardActivity activity = launchOnLearningPath();
        // The only password entry in this test happens here. The account and username screens
        // below open without a prompt, and only after backing out to the learning path does the
        // profile button ask again.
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
        DashboardActivity activity = launchOnLearningPath();
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.parent_account).performClick();
        awaitScreen(activity, ParentAccountFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.change_password).performClick();
        awaitScreen(activity, ChangePasswordFragment2.class);
        // The new password goes into the same form and verify is pressed; the launcher then
        // restarts itself.
        View form = activity.getCurrentFragment().requireView();
        ((EditText) form.findViewById(R.id.text_password)).setText("secret2");
        form.findViewById(R.id.btn_verify).performClick();
        boolean[] restarted = {false};
        await(() -> {
            // Every pass drains all started activities, because others may come before the
            // restart. The |= keeps the flag true once an intent with credential_update has been
            // seen.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                restarted[0] |= started.getBooleanExtra("credential_update", false);
            }
            return restarted[0];
        });
        // Asks the backend directly, so the count of one reflects the server's state, not the
        // screen's.
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        assertTrue(restarted[0] && profiles.getResponse().getProfiles().length == 1);
    }

    /** The chat's profile button lists the children; the one tapped becomes the active profile. */
    @Test
    public void profileSwitchMakesChosenChildActive() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        // Adds a second profile beside the single one that signIn leaves (see
        // changePasswordAddsNoChild), so the switch list below waits for two rows and expects the
        // second to be "Child 2".
        new KaiRequestFactory().createDefaultProfile().execute();
        DashboardActivity activity = launchOnLearningPath();
        openChat(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.profile_img_dashboard).performClick();
        // The chat's profile button is also behind the password gate.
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
        DashboardActivity activity = launchOnLearningPath();
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.timer_settings).performClick();
        awaitScreen(activity, TimerSettingsFragment.class);
        View timer = activity.getCurrentFragment().requireView();
        View minus = timer.findViewById(R.id.img_timer_minus), set = timer.findViewById(R.id.btn_set_timer);
        // The set layout shows once the backend's status says no tracker runs.
        await(() -> minus.isShown() && set.isShown());
        assertTrue("set layout shown", minus.isShown() && set.isShown());
        // The minus button is pressed a fixed number of times before set; the test then only
        // relies on the countdown bar appearing.
        for (int i = 0; i < 23; i++) minus.performClick();
        set.performClick();
        ProgressBar bar = activity.findViewById(R.id.time_progress);
        await(() -> bar.getVisibility() == View.VISIBLE);
        // Two backs: from the timer settings to the parent menu, and from there to the learning
        // path.
        activity.onBackPressed();
        activity.onBackPressed();
        awaitScreen(activity, LearningPathFragment.class);
        // Moves the backend's clock and the main looper's clock forward by the same five minutes,
        // so both the server's tracker and the app's posted timers can reach the end.
        backend.server().advance(5 * 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitScreen(activity, TimeUpFragment.class);
    }

    /** "Sign up" on the greeting: name and email, the mailed code, a password, then the child's name. */
    @Test
    public void signUpVerifiesMailedCode() {
        DashboardActivity activity = launch();
        signUp(activity);
        // The child's name is a parental screen: it waits behind the password gate.
        awaitScreen(activity, PasswordPromptFragment.class);
        // The child's name screen is already among the fragments behind the prompt, just like the
        // parent menu in profileButtonOpensParentAreaBehindGate.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(ChildNameSettingFragment.class::isInstance));
        assertTrue(NAuth.getInstance().isTokenAvailable());
    }

    /** "Log in" on the greeting: email and password, then the mailed code sign in and restart the launcher. */
    @Test
    public void loginWithMailedCode() throws Exception {
        // The account must exist on the server before logIn types its email and "secret1".
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        DashboardActivity activity = launch();
        logIn(activity);
        assertTrue(NAuth.getInstance().isTokenAvailable());
    }

    /** A mistyped mailed code gives the verify button back without its loader; the right code then logs in. */
    @Test
    public void wrongMailedCodeHidesLoader() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        DashboardActivity activity = launch();
        View verify = openCodeScreen(activity);
        ((EditText) verify.findViewById(R.id.text_code)).setText("12345");
        verify.findViewById(R.id.btn_verify).performClick();
        await(() -> verify.findViewById(R.id.btn_verify).isEnabled());
        assertTrue("verify shown, loader hidden", verify.findViewById(R.id.btn_verify).isShown()
                && !verify.findViewById(R.id.btn_submit_loading).isShown());
        // The same code screen is reused for the right code, so the retry happens without leaving
        // it.
        enterMailedCode(backend, verify, "ann@example.org");
        awaitRestart(activity, "login_success");
    }

    /** Once a time limit is set the progress bar counts down; a tap on it opens the timer dialog. */
    @Test
    public void timeProgressTapOpensTimerDialog() throws Exception {
        backend.signIn();
        DashboardActivity activity = launchOnLearningPath();
        // Starts the tracker through the API for the active profile, skipping the timer screens;
        // the bar must pick this up from the backend on its own.
        new TimeTrackerApi().startTracker(600, AppPreferences.getInstance().getActiveProfile()).execute();
        View bar = activity.findViewById(R.id.time_progress);
        await(() -> bar.getVisibility() == View.VISIBLE);
        // await gives up silently after its rounds, so each wait is followed by an assert that
        // actually fails the test.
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
        DashboardActivity activity = launchOnLearningPath();
        openChat(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.score_img).performClick();
        // The score notification is looked up by its class-name tag, not as the current fragment,
        // because it shows over the chat.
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
        DashboardActivity activity = launchOnLearningPath();
        openDiscover(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.searchButton).performClick();
        awaitScreen(activity, TextSearchFragment2.class);
    }

    /** A message typed on the chat goes to the avatar's chat bot, which the engine runs. */
    @Test
    public void typedChatMessageGoesToAvatar() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launchOnLearningPath();
        openChat(activity);
        // Counting the engine's messages first lets the check below skip older ones with
        // skip(before).
        int before = UnityPlayer.getSentMessages().size();
        EditText input = activity.getCurrentFragment().requireView().findViewById(R.id.etTextInput);
        input.setText("Tell me about dogs");
        // IME_ACTION_GO stands for the keyboard's send key. The snapshot below is searched for an
        // entry whose second element is "VoiceInput" and whose third holds the text.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(new ArrayList<>(UnityPlayer.getSentMessages()).stream().skip(before)
                .anyMatch(m -> m[1].equals("VoiceInput") && m[2].contains("Tell me about dogs")));
    }

    /** A lesson tapped on the learning path opens the chat and starts in the engine with the lesson's system message. */
    @Test
    public void learningPathLessonOpensChat() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        // The path lists the child's watchlist, where a lesson goes once the child has started it.
        Content started = new Content();
        started.setContentId("an004");
        started.setSource("convo-km");
        new ContentApi().addToWatchlist(started).execute();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DashboardActivity activity = launchOnLearningPath();
        RecyclerView path = activity.getCurrentFragment().requireView().findViewById(R.id.learningPathRecyclerView);
        LearningContentAdapter lessons = (LearningContentAdapter) path.getAdapter();
        await(() -> lessons.getItems().stream().anyMatch(Content::isConvo));
        // Finds the first conversation index; the loop ends because the await above proved at
        // least one exists.
        int lesson = 0;
        while (!lessons.getItem(lesson).isConvo()) lesson++;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is scrolled and the looper idled first.
        path.scrollToPosition(lesson);
        shadowOf(Looper.getMainLooper()).idle();
        int before = UnityPlayer.getSentMessages().size();
        path.findViewHolderForAdapterPosition(lesson).itemView.findViewById(R.id.learningPathThumbImageView).performClick();
        // The chat opens 300 ms after the lesson is handed to the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        awaitScreen(activity, DashboardChatFragment.class);
        assertTrue(new ArrayList<>(UnityPlayer.getSentMessages()).stream().skip(before)
                .anyMatch(m -> m[1].equals("InitChatBot") && m[2].contains("You are Kai, a friendly frog.")));
    }

    /** Parent menu -> Activities lists the child's search; back returns to the menu. */
    @Test
    public void activityLogListsSearch() throws Exception {
        backend.signIn();
        DashboardActivity activity = search("elephants");
        while (!(activity.getCurrentFragment() instanceof LearningPathFragment)) activity.onBackPressed();
        assertTrue(openActivityLog(activity).contains("elephants"));
        activity.onBackPressed();
        awaitScreen(activity, ParentMenuFragment.class);
    }

    /** A search's blocked items open the removed items; behind the password, allowing one takes it off the blocked list; back returns to the search. */
    @Test
    public void removedItemAllowedBehindPassword() throws Exception {
        backend.signIn();
        Content elephants = new Content();
        elephants.setContentId("an001");
        elephants.setSource("youtube");
        // Blocked before the search runs, so the results show a blocked count for this item.
        new ContentApi().addToBlockedContent(elephants).execute();
        DashboardActivity activity = search("elephants");
        View blocked = activity.getCurrentFragment().requireView().findViewById(R.id.blocked_count);
        await(blocked::isShown);
        blocked.performClick();
        awaitScreen(activity, RemovedItemsFragment.class);
        RecyclerView items = activity.getCurrentFragment().requireView().findViewById(R.id.recycler);
        await(() -> items.getChildCount() > 0);
        // The row's more button reacts to touches, not clicks, so it gets a down/up pair.
        tap(items.getChildAt(0).findViewById(R.id.more));
        enterPassword(activity);
        // After the password the removed items screen is back on top, and the popup menu for the
        // row is open.
        awaitScreen(activity, RemovedItemsFragment.class);
        pickMenuItem(R.id.allow);
        // The dialog's negative button is the one pressed; the checks below expect the item to be
        // allowed afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the backend again on every call, so await polls the server until the item reads as
        // clean.
        BooleanSupplier allowed = () -> {
            SynchronousHttpRequest<LiveVideoModerationResponse> check = new ContentApi().checkLiveVideoModeration(elephants);
            check.execute();
            return check.getResponse().isClean();
        };
        await(allowed);
        // Both the server and the screen must agree: clean, and the removed list empty.
        assertTrue(allowed.getAsBoolean() && items.getChildCount() == 0);
        activity.onBackPressed();
        awaitScreen(activity, SearchResultFragment.class);
    }

    /** A video tapped in Discover's rows opens its player; back returns to Discover. */
    @Test
    public void discoverVideoOpensPlayer() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launchOnLearningPath();
        playFromDiscover(activity);
        activity.onBackPressed();
        awaitScreen(activity, DiscoverFragment.class);
    }

    /** Back on the learning path after its random tile opened something, the path answers again. */
    @Test
    public void learningPathAnswersAfterRandomPick() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launchOnLearningPath();
        RecyclerView path = activity.getCurrentFragment().requireView().findViewById(R.id.learningPathRecyclerView);
        await(() -> path.getChildCount() > 0);
        // The random tile either opens a screen or shows a dialog; the wait ends on either one.
        path.getChildAt(0).findViewById(R.id.playImageView).performClick();
        await(() -> !(activity.getCurrentFragment() instanceof LearningPathFragment) || ShadowAlertDialog.getLatestAlertDialog() != null);
        // Closes the dialog if there was one; the back loop then returns to the path whatever
        // opened.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().dismiss();
        while (!(activity.getCurrentFragment() instanceof LearningPathFragment)) activity.onBackPressed();
        // openDiscover clicks explore and waits for Discover, which proves the path reacts again.
        openDiscover(activity);
    }

    /** A game in the search results tells that games are not here, instead of opening a conversation. */
    @Test
    public void gameResultShowsNoGames() throws Exception {
        backend.signIn();
        DashboardActivity activity = search("count the stars");
        RecyclerView results = activity.getCurrentFragment().requireView().findViewById(R.id.recycler);
        await(() -> results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Compared with the string resource, so the test follows the app's own text.
        assertEquals(activity.getString(R.string.no_games), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A mini game tapped in the search results opens it in the chat. */
    @Test
    public void miniGameResultOpensChat() throws Exception {
        backend.signIn();
        DashboardActivity activity = search("match the shapes");
        View results = activity.getCurrentFragment().requireView().findViewById(R.id.recycler);
        // Rows bind after the results load, so the row is searched for on every round until it
        // exists.
        await(() -> rowTitled(results, "Match the shapes") != null);
        rowTitled(results, "Match the shapes").performClick();
        // The chat opens 300 ms after the game is handed to the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        awaitScreen(activity, DashboardChatFragment.class);
    }

    /** Words heard after the engine's tap-to-talk on the chat go to the avatar's chat bot, as typed ones do. */
    @Test
    public void spokenChatMessageGoesToAvatar() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        // The microphone permission is granted before launch, as in learningPathLessonOpensChat.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DashboardActivity activity = launchOnLearningPath();
        openChat(activity);
        int before = UnityPlayer.getSentMessages().size();
        // Called directly, in place of the engine's tap-to-talk callback, so a speech recognizer
        // is started.
        activity.onTapToTalkPressed();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Tell me about cats")));
        // Feeds the words to the latest recognizer as its result; the check below then looks for
        // them in a new "VoiceInput" message.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        BooleanSupplier sent = () -> new ArrayList<>(UnityPlayer.getSentMessages()).stream().skip(before)
                .anyMatch(m -> m[1].equals("VoiceInput") && m[2].contains("Tell me about cats"));
        await(sent);
        assertTrue(sent.getAsBoolean());
    }

    /** The talk button on the search results listens, and the words heard are searched. */
    @Test
    public void spokenSearchOnResultsSearchesAgain() throws Exception {
        backend.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DashboardActivity activity = search("count the stars");
        View screen = activity.getCurrentFragment().requireView();
        // Waits for the first results and for the talk button to be enabled, so the click is not
        // lost while a search is still running.
        await(() -> rowTitled(screen, "Count the stars") != null && screen.findViewById(R.id.talk_button).isEnabled());
        screen.findViewById(R.id.talk_button).performClick();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("dogs")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        // A new row built from the heard word shows that the words were searched, replacing the
        // first results.
        await(() -> rowTitled(screen, "Let's talk about dogs") != null);
        assertTrue(rowTitled(screen, "Let's talk about dogs") != null);
    }

    /** Subscribed, from the start: explore, Discover's search button, then the text searched. */
    private DashboardActivity search(String text) {
        // Sets the subscription itself, so callers only need to sign in first.
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launchOnLearningPath();
        openDiscover(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.searchButton).performClick();
        awaitScreen(activity, TextSearchFragment2.class);
        EditText query = activity.getCurrentFragment().requireView().findViewById(R.id.text_search);
        query.setText(text);
        // IME_ACTION_SEARCH stands for the keyboard's search key, which submits the query.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitScreen(activity, SearchResultFragment.class);
        return activity;
    }

    /** The list row, anywhere under the view, whose title reads the text. */
    public static View rowTitled(View view, String title) {
        // A RecyclerView's direct children are checked first for a title view with the exact text.
        // The loop below then recurses into every child, which reaches lists nested inside other
        // lists, as in Discover's rows.
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                TextView text = ((RecyclerView) view).getChildAt(i).findViewById(R.id.title);
                if (text != null && text.getText().toString().equals(title)) return ((RecyclerView) view).getChildAt(i);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowTitled(((ViewGroup) view).getChildAt(i), title);
            if (row != null) return row;
        }
        // Null when no row matches, including a view that is neither a list nor a group.
        return null;
    }

    /** Picks the item from the menu that popped up last. */
    private static void pickMenuItem(int itemId) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a view holding one under
        // android.R.id.list.
        ListView list = content instanceof ListView ? (ListView) content : content.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every entry is a MenuItem; each one whose id matches gets a click at its position,
            // with the position also passed as the id.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) list.performItemClick(null, i, i);
        }
    }

    /** A finger's tap, for views that follow touches rather than clicks. */
    public static void tap(View view) {
        // Both events use time 0 and point (0, 0); a down then an up is enough for a view that
        // acts on the up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** After a real log-in, a video played from Discover shows in the parent menu's Activities. */
    @Test
    public void playedVideoShowsInActivityLog() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launch();
        // The restart intent from logIn is fed back to the same activity as a new intent, so the
        // activity object here stays the one that shows the learning path.
        launched.newIntent(logIn(activity));
        awaitScreen(activity, LearningPathFragment.class);
        playFromDiscover(activity);
        while (!(activity.getCurrentFragment() instanceof LearningPathFragment)) activity.onBackPressed();
        // The first row of Activities must be the video just played.
        assertTrue(openActivityLog(activity).contains("Elephants take a bath"));
    }

    /** Unpaid, the parent menu's Subscription lists the backend's plans at the store's prices. */
    @Test
    public void subscriptionListsBackendPlans() throws Exception {
        backend.signIn();
        DashboardActivity activity = launchOnLearningPath();
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.subscription).performClick();
        awaitScreen(activity, SubscriptionChangeFragment.class);
        ViewPager pager = activity.getCurrentFragment().requireView().findViewById(R.id.pager);
        // Waits for the pager to build its first page, which holds one SubscriptionPlanView per
        // plan.
        await(() -> pager.getChildCount() > 0);
        List<String> plans = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) pager.getChildAt(0)).getChildCount(); i++) {
            SubscriptionPlanView plan = (SubscriptionPlanView) ((ViewGroup) pager.getChildAt(0)).getChildAt(i);
            // Each plan view's tag carries its product bean; its price view gives the text shown.
            plans.add(((SubscriptionProductBean) plan.getTag()).getProductId() + " " + plan.price.getText());
        }
        // Exact order and text: the backend's product ids paired with the prices the screen shows.
        assertEquals(Arrays.asList("kai_monthly USD 4.99", "kai_yearly USD 39.99"), plans);
    }

    /** Paid, the parent menu's Subscription shows the plan bought: its period, profile count and end date. */
    @Test
    public void subscriptionShowsCurrentPlan() throws Exception {
        backend.signIn();
        DashboardActivity activity = launchOnLearningPath();
        openParentMenu(activity);
        List<String> shown = new ArrayList<>();
        for (String product : new String[]{"kai_monthly", "kai_yearly"}) {
            // The subscription is switched on the server before each click, so the screen's fetch
            // sees that product; the back press returns to the menu between the two rounds.
            backend.server().setSubscription("ann@example.org", product);
            activity.getCurrentFragment().requireView().findViewById(R.id.subscription).performClick();
            awaitScreen(activity, CurrentSubscriptionFragment.class);
            View plan = activity.getCurrentFragment().requireView();
            // Waits until the content layout is visible, which means the plan and end-date texts
            // are filled in.
            await(() -> plan.findViewById(R.id.content).isShown());
            shown.add(((TextView) plan.findViewById(R.id.plan)).getText() + ", " + ((TextView) plan.findViewById(R.id.expire)).getText());
            activity.onBackPressed();
            awaitScreen(activity, ParentMenuFragment.class);
        }
        // Expected end dates are the current UTC time plus one month or one year, formatted as
        // day, short month and year in English, to match the screen's text.
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        assertEquals(Arrays.asList("Monthly plan for 2 profiles, Renews or ends on " + day.format(Date.from(now.plusMonths(1).toInstant())),
                "Yearly plan for 4 profiles, Renews or ends on " + day.format(Date.from(now.plusYears(1).toInstant()))), shown);
    }

    /** Back from Discover, the learning path shows its lessons and Explore again, and its profile button opens the parent menu. */
    @Test
    public void learningPathShowsAgainAfterDiscover() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launchOnLearningPath();
        openDiscover(activity);
        activity.onBackPressed();
        awaitScreen(activity, LearningPathFragment.class);
        openParentMenu(activity);
        activity.onBackPressed();
        awaitScreen(activity, LearningPathFragment.class);
        View path = activity.getCurrentFragment().requireView();
        // Both the lesson list and Explore must be on screen, not just present in the layout.
        assertTrue(path.findViewById(R.id.learningPathRecyclerView).isShown() && path.findViewById(R.id.exploreButton).isShown());
    }

    /** Dark mode switched on while a video plays recreates the launcher, which shows the player again; the old one's closes with it. */
    @Test
    public void darkModeWhileVideoPlaysRecreatesPlayer() throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        DashboardActivity activity = launchOnLearningPath();
        playFromDiscover(activity);
        // The night qualifier plus configurationChange() recreates the activity; launched.get()
        // then returns the new instance, which is why the wait below uses it instead of activity.
        RuntimeEnvironment.setQualifiers("+night");
        launched.configurationChange();
        assertTrue(launched.get() != activity);
        awaitScreen(launched.get(), ContentPreviewFragment.class);
    }

    /** Sign-up goes on from the child's name, birth month and time limit to "another child?"; no restarts the launcher, which offers the new (unpaid) account its plans. */
    @Test
    public void signUpAsksForAnotherChild() {
        DashboardActivity activity = launch();
        signUp(activity);
        // The child's name screen waits behind the gate, as in signUpVerifiesMailedCode.
        enterPassword(activity);
        awaitScreen(activity, ChildNameSettingFragment.class);
        View name = activity.getCurrentFragment().requireView();
        ((EditText) name.findViewById(R.id.text_name)).setText("Juniper");
        name.findViewById(R.id.btn_update_name).performClick();
        awaitScreen(activity, AgeRangeFragment.class);
        View age = activity.getCurrentFragment().requireView();
        ((Spinner) age.findViewById(R.id.month_spinner)).setSelection(3);
        ((Spinner) age.findViewById(R.id.year_spinner)).setSelection(2);
        age.findViewById(R.id.next).performClick();
        awaitScreen(activity, TimerWizardFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.btn_not_limit_time).performClick();
        awaitScreen(activity, AddChildWizardFragment2.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.btn_no).performClick();
        // The restart carries from_sign_up. Fed back as a new intent, it leads the unpaid account
        // to SubscriptionExpireFragment.
        launched.newIntent(awaitRestart(activity, "from_sign_up"));
        awaitScreen(activity, SubscriptionExpireFragment.class);
    }

    /** "Sign up" on the greeting: Ann's name and email, the mailed code, then a password. */
    private void signUp(DashboardActivity activity) {
        // Ends right after the password is submitted; callers wait for whatever screen follows.
        awaitScreen(activity, ParentConsentGreetingFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.btn_sign_up).performClick();
        awaitScreen(activity, SignUpFragment.class);
        View form = activity.getCurrentFragment().requireView();
        ((EditText) form.findViewById(R.id.text_name)).setText("Ann");
        ((EditText) form.findViewById(R.id.text_email)).setText("ann@example.org");
        form.findViewById(R.id.btn_signup).performClick();
        awaitScreen(activity, VerifyEmailFragment.class);
        // The code is read from the backend for the address just typed, so it is always the latest
        // one mailed.
        enterMailedCode(backend, activity.getCurrentFragment().requireView(), "ann@example.org");
        awaitScreen(activity, SetPasswordFragment.class);
        View password = activity.getCurrentFragment().requireView();
        ((EditText) password.findViewById(R.id.text_password)).setText("secret1");
        password.findViewById(R.id.btn_signup).performClick();
    }

    /** "Log in" on the greeting: Ann's email and password, then the mailed code; returns the launcher's restart. */
    private Intent logIn(DashboardActivity activity) {
        enterMailedCode(backend, openCodeScreen(activity), "ann@example.org");
        // Returns the restart intent so a caller can deliver it with launched.newIntent.
        return awaitRestart(activity, "login_success");
    }

    /** "Log in" on the greeting with Ann's email and password; returns the code screen's view. */
    private View openCodeScreen(DashboardActivity activity) {
        awaitScreen(activity, ParentConsentGreetingFragment.class);
        activity.getCurrentFragment().requireView().findViewById(R.id.btn_login).performClick();
        awaitScreen(activity, LoginFragment.class);
        // Uses the password "secret1", which the accounts in these tests get from addAccount or
        // signUp.
        View login = activity.getCurrentFragment().requireView();
        ((EditText) login.findViewById(R.id.text_email)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.text_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        awaitScreen(activity, VerifyEmailFragment.class);
        return activity.getCurrentFragment().requireView();
    }

    /** The launcher's restart, once the activity has started it with the extra. */
    private static Intent awaitRestart(DashboardActivity activity, String extra) {
        Intent[] restart = {null};
        // Each poll takes one started activity off the queue, so intents without the extra are
        // consumed and dropped while waiting. The array works around the lambda's need for an
        // effectively final local.
        await(() -> (restart[0] = shadowOf(activity).getNextStartedActivity()) != null && restart[0].hasExtra(extra));
        // await can end without the restart; this assert turns that into a failure.
        assertTrue(restart[0] != null);
        return restart[0];
    }

    /** On a code screen: the code last mailed to the address, then verify. */
    public static void enterMailedCode(BackendRule backend, View verify, String email) {
        ((EditText) verify.findViewById(R.id.text_code)).setText(backend.server().lastCode(email));
        verify.findViewById(R.id.btn_verify).performClick();
    }

    /** The launcher, once its start has shown the learning path. */
    private static DashboardActivity launchOnLearningPath() {
        DashboardActivity activity = launch();
        // The start sequence may pass through other screens first; the wait only returns once the
        // path is current.
        awaitScreen(activity, LearningPathFragment.class);
        return activity;
    }

    /** From the learning path: the chat. */
    private static void openChat(DashboardActivity activity) {
        // Opens the chat directly through the activity, without the path's own buttons.
        activity.showPageFragment();
        awaitScreen(activity, DashboardChatFragment.class);
    }

    /** From the learning path: the parent menu's Activities; the title of its first row once it lists one. */
    private static String openActivityLog(DashboardActivity activity) {
        openParentMenu(activity);
        activity.getCurrentFragment().requireView().findViewById(R.id.activities).performClick();
        awaitScreen(activity, ActivityLogFragment.class);
        RecyclerView log = activity.getCurrentFragment().requireView().findViewById(R.id.recycler);
        // Rows arrive from the backend, so the first title is read only after at least one row is
        // bound.
        await(() -> log.getChildCount() > 0);
        return ((TextView) log.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    /** From the learning path: explore, then Discover once the clouds have left. */
    private static void openDiscover(DashboardActivity activity) {
        activity.getCurrentFragment().requireView().findViewById(R.id.exploreButton).performClick();
        // Two seconds of main looper time let the clouds' posted steps run before Discover is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitScreen(activity, DiscoverFragment.class);
    }

    /** From the learning path: Discover, then its video "Elephants take a bath" in the player. */
    private static void playFromDiscover(DashboardActivity activity) {
        openDiscover(activity);
        View discover = activity.getCurrentFragment().requireView();
        await(() -> rowTitled(discover, "Elephants take a bath") != null);
        rowTitled(discover, "Elephants take a bath").performClick();
        awaitScreen(activity, ContentPreviewFragment.class);
    }

    /** From the learning path, once the clouds are in: the profile button, the right password, then the parent menu. */
    private static void openParentMenu(DashboardActivity activity) {
        View profile = activity.getCurrentFragment().requireView().findViewById(R.id.profileContainer);
        // Idles two seconds first so the clouds are in; the assert catches a profile button that
        // is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("profile button shown", profile.isShown());
        profile.performClick();
        enterPassword(activity);
        awaitScreen(activity, ParentMenuFragment.class);
    }

    /** On the password prompt: the account's password, then log in. */
    private static void enterPassword(DashboardActivity activity) {
        awaitScreen(activity, PasswordPromptFragment.class);
        View prompt = activity.getCurrentFragment().requireView();
        ((EditText) prompt.findViewById(R.id.text_password)).setText("secret1");
        // The login button on the prompt submits the password; callers wait for the screen behind
        // the gate.
        prompt.findViewById(R.id.btn_login).performClick();
    }

    /** The launcher, with its Unity scene reported started as the engine does once it has loaded. */
    static DashboardActivity launch() {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        launched = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = launched.get();
        // Called by hand because no engine runs here; the start sequence continues from this
        // callback.
        activity.onUnitySceneStart();
        return activity;
    }

    private static void awaitScreen(DashboardActivity activity, Class<? extends Fragment> screen) {
        await(() -> screen.isInstance(activity.getCurrentFragment()));
        // Printed so a run's log shows the screen sequence when a later step fails.
        System.out.println("Screen shown: " + activity.getCurrentFragment());
        assertTrue(screen.getSimpleName() + " shown", screen.isInstance(activity.getCurrentFragment()));
    }

    /**
     * Runs the main looper, and the services the app starts (as Android would), until the condition
     * holds; requests answer on worker threads.
     */
    public static void await(BooleanSupplier condition) {
        // At most 400 rounds, each idling the main looper, running started services and sleeping
        // 25 ms, so at least ten seconds of real time. When the condition still fails it returns
        // silently and leaves the failure to the caller's assert.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains all started services each round. Only these four are built and given create()
            // and startCommand(flags 0, startId 1); any other started service is taken off the
            // queue and not run.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (GameAssetService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(GameAssetService.class, started).create().startCommand(0, 1);
                } else if (KaiTimerWorkQueue.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(KaiTimerWorkQueue.class, started).create().startCommand(0, 1);
                } else if (KaiUserStatIntentService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(KaiUserStatIntentService.class, started).create().startCommand(0, 1);
                } else if (KaiContentActionIntentService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(KaiContentActionIntentService.class, started).create().startCommand(0, 1);
                }
            }
            try {
                // The sleep gives the worker threads answering requests time to post their results
                // to the main looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, leaving the condition for the
                // caller's assert.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
