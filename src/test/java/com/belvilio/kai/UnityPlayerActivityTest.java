package com.belvilio.kai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.services.KaiFirebaseMessagingService;
import com.belvilio.kai.ui.activites.DashboardActivityTest;
import com.belvilio.kai.ui.fragments.list.ActivityLogFragment;
import com.belvilio.kai.ui.fragments.list.BlockedListFragment;
import com.belvilio.kai.ui.fragments.list.RestrictedItemsFragment;
import com.belvilio.kai.ui.fragments.list.SearchResultFragment;
import com.belvilio.kai.ui.fragments.settings.AvatarPickerFragment;
import com.belvilio.kai.ui.fragments.settings.LogOutFragment;
import com.belvilio.kai.ui.fragments.wizard.ProfileSwitcherFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import app.account.ChangeNameFragment;
import app.account.ChangePasswordFragment2;
import app.account.ForgotPasswordFragment;
import app.account.LoginFragment;
import app.account.PasswordPromptFragment;
import app.account.SetPasswordFragment;
import app.account.SignUpFragment;
import app.account.VerifyContentFragment;
import app.account.VerifyEmailFragment;
import app.account2.AccountFragment;
import app.account2.AgeRangeFragment;
import app.account2.ChildNameFragment;
import app.account2.ChildProfileListFragment;
import app.account2.FeedbackFragment;
import app.account2.ParentMenuFragment;
import app.account2.TimerSettingsFragment;
import app.api.ContentApi;
import app.api.KaiRequestFactory;
import app.api.TimeTrackerApi;
import app.content.NavigationWrapper;
import app.game.web.GameContentFragment;
import app.prefs.AppPreferences;
import app.screens.ChildProfileFragment;
import app.screens.HudFragment;
import app.screens.TextSearchFragment;
import app.spoken.SpokenResultFragment;
import app.ui.adapters.ActivityLogAdapter;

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
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.BackendRule;
import parental.wizard.TimerWizardFragment;
import parental.wizard.WelcomeWizardFragment;
import video.NativeVideoFragment;
import video.WebVideoFragment;

/** The Unity activity's jobs, from its start through its HUD and NavigationWrapper's screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ActivityController<UnityPlayerActivity> controller;

    /** The host plays the media the app hands it, as for the launcher. */
    @Before
    public void setUp() {
        new DashboardActivityTest().setUp();
    }

    /**
     * Once what the test started has answered, the activity is closed as the user leaves it, and what that starts runs
     * here, not in the next test: the closing screens resume the clock their start paused, and the activity stops
     * the timer service 300 ms after pausing.
     */
    @After
    public void tearDown() {
        if (controller == null) return;
        settle();
        controller.pause().stop().destroy();
        settle();
    }

    private static void settle() {
        long from = System.currentTimeMillis();
        DashboardActivityTest.await(() -> System.currentTimeMillis() - from > 1000);
    }

    @Test
    public void startsWithHud() {
        UnityPlayerActivity activity = start();
        Fragment hud = activity.getSupportFragmentManager().findFragmentByTag("hud_fragment_tag");
        assertTrue(hud instanceof HudFragment && hud.isResumed());
    }

    /** Without a login the Unity entry asks for one: password, then the mailed code, signs the parent in. */
    @Test
    public void loginWithMailedCode() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        logIn();
    }

    /** On the log-in screen: Ann's email and password, then the mailed code; the activity once the log-in has ended. */
    private UnityPlayerActivity logIn() {
        UnityPlayerActivity activity = start();
        View login = await(LoginFragment.class).requireView();
        ((EditText) login.findViewById(R.id.text_email)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.text_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        DashboardActivityTest.enterMailedCode(backend, await(VerifyEmailFragment.class).requireView(), "ann@example.org");
        awaitSignedIn();
        settle();
        return activity;
    }

    /**
     * From the log-in screen a new parent signs up: name and email, the mailed code, then a password signs in; the
     * welcome wizard then names the account's child and goes on to its age and time limit.
     */
    @Test
    public void signUpWithMailedCode() throws Exception {
        start();
        await(LoginFragment.class).requireView().findViewById(R.id.btn_signup).performClick();
        View form = await(SignUpFragment.class).requireView();
        ((EditText) form.findViewById(R.id.text_name)).setText("Carla");
        ((EditText) form.findViewById(R.id.text_email)).setText("carla@example.org");
        form.findViewById(R.id.btn_signup).performClick();
        DashboardActivityTest.enterMailedCode(backend, await(VerifyEmailFragment.class).requireView(), "carla@example.org");
        View password = await(SetPasswordFragment.class).requireView();
        ((EditText) password.findViewById(R.id.text_password)).setText("secret1");
        password.findViewById(R.id.btn_signup).performClick();
        awaitSignedIn();
        await(WelcomeWizardFragment.class).requireView().findViewById(R.id.btn_add_first_child).performClick();
        View name = await(ChildNameFragment.class).requireView();
        ((EditText) name.findViewById(R.id.text_user_name)).setText("Leo");
        name.findViewById(R.id.btn_update_username).performClick();
        await(AgeRangeFragment.class).requireView().findViewById(R.id.next).performClick();
        await(TimerWizardFragment.class);
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        assertEquals("Leo", profiles.getResponse().getProfiles()[0].getName());
    }

    /** A parent who forgot the password gets a mailed code, sets a new password and is signed in with it. */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        start();
        await(LoginFragment.class).requireView().findViewById(R.id.btn_forget).performClick();
        View forgot = await(ForgotPasswordFragment.class).requireView();
        ((EditText) forgot.findViewById(R.id.text_email)).setText("ann@example.org");
        forgot.findViewById(R.id.btn_verify).performClick();
        DashboardActivityTest.enterMailedCode(backend, await(VerifyEmailFragment.class).requireView(), "ann@example.org");
        View password = await(ChangePasswordFragment2.class).requireView();
        ((EditText) password.findViewById(R.id.text_password)).setText("secret2");
        password.findViewById(R.id.btn_verify).performClick();
        awaitSignedIn();
    }

    /** The search button opens the text search screen in the HUD's menu container. */
    @Test
    public void searchButtonOpensTextSearch() {
        UnityPlayerActivity activity = start();
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationWrapper.getInstance().getCurrentFragment() instanceof TextSearchFragment);
    }

    /** A typed search lists the library's matches; a game among them opens in the content screen. */
    @Test
    public void searchedGameOpensContentScreen() throws Exception {
        openSearchResult("stars", "Count the stars");
        await(GameContentFragment.class);
    }

    /** In a game, a link on the host its item allows opens; a share link to another site that merely names the game's address is stopped. */
    @Test
    public void gameLinkOpensOnlyOnAllowedHost() throws Exception {
        openSearchResult("stars", "Count the stars");
        WebView page = await(GameContentFragment.class).requireView().findViewById(R.id.game_container);
        WebViewClient client = shadowOf(page).getWebViewClient();
        Function<String, WebResourceRequest> tap = url -> new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        String game = backend.server().url() + "/games/sc004.html";
        assertFalse(client.shouldOverrideUrlLoading(page, tap.apply(game + "?level=2")));
        assertTrue(client.shouldOverrideUrlLoading(page, tap.apply("https://share.example.net/?u=" + Uri.encode(game))));
    }

    /** With the YouTube app on the device, a searched video plays in the native player. */
    @Test
    public void searchedVideoPlays() throws Exception {
        installYouTube();
        openSearchResult("elephants", "Elephants take a bath");
        await(NativeVideoFragment.class);
    }

    /** Without the YouTube app, a searched video plays in the web player. */
    @Test
    public void searchedVideoPlaysWithoutYouTubeApp() throws Exception {
        openSearchResult("elephants", "Elephants take a bath");
        await(WebVideoFragment.class);
    }

    /** The profile picture asks for the parent's password, then opens the profile switcher and the parent menu. */
    @Test
    public void profileOpensParentMenuBehindPassword() throws Exception {
        openParentMenu(startSignedIn());
    }

    /** Log out in the parent menu ends the session and returns to the log-in screen. */
    @Test
    public void logOutFromParentMenu() throws Exception {
        openParentMenu(startSignedIn()).findViewById(R.id.log_out).performClick();
        await(LogOutFragment.class).requireView().findViewById(R.id.btn_logout).performClick();
        await(LoginFragment.class);
        assertTrue(!NAuth.getInstance().isTokenAvailable());
    }

    /** Feedback in the parent menu: a written message is sent and shows in the thread. */
    @Test
    public void feedbackIsSentToThread() throws Exception {
        openParentMenu(startSignedIn()).findViewById(R.id.feedback).performClick();
        View feedback = await(FeedbackFragment.class).requireView();
        feedback.findViewById(R.id.btn_compose).performClick();
        ((EditText) feedback.findViewById(R.id.text_feedback)).setText("The dragon story is great");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        RecyclerView thread = feedback.findViewById(R.id.recycler);
        DashboardActivityTest.await(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() > 0);
        assertTrue(thread.getAdapter() != null && thread.getAdapter().getItemCount() > 0);
    }

    /** The parent's account in the parent menu: a new name is saved and the account shows it. */
    @Test
    public void accountNameIsChanged() throws Exception {
        openParentMenu(startSignedIn()).findViewById(R.id.parent_account).performClick();
        TextView name = await(AccountFragment.class).requireView().findViewById(R.id.name);
        name.performClick();
        View form = await(ChangeNameFragment.class).requireView();
        ((EditText) form.findViewById(R.id.text_user_name)).setText("Annie");
        form.findViewById(R.id.btn_update_username).performClick();
        await(AccountFragment.class);
        DashboardActivityTest.await(() -> name.getText().toString().equals("Annie"));
        assertEquals("Annie", name.getText().toString());
    }

    /** On the HUD: the profile picture, the password, then the switcher's manage button; the menu's view. */
    private View openParentMenu(UnityPlayerActivity activity) {
        activity.findViewById(R.id.profile_img_dashboard).performClick();
        enterPassword();
        await(ProfileSwitcherFragment.class).requireView().findViewById(R.id.btn_ps_manage).performClick();
        return await(ParentMenuFragment.class).requireView();
    }

    /** On the password prompt: the parent's password, then log in. */
    private static void enterPassword() {
        View prompt = await(PasswordPromptFragment.class).requireView();
        ((EditText) prompt.findViewById(R.id.text_password)).setText("secret1");
        prompt.findViewById(R.id.btn_login).performClick();
    }

    /** With a time limit set the HUD counts down; once it has run out the time-up button shows. */
    @Test
    public void timeLimitEndsInTimeUp() throws Exception {
        backend.signIn();
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        new TimeTrackerApi().startTracker(30, profiles.getResponse().getProfiles()[0]).execute();
        UnityPlayerActivity activity = start();
        // Robolectric's Activity reports only the focus a test gives it: the window's, as on a device.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        DashboardActivityTest.await(() -> activity.findViewById(R.id.timer_progress).isShown());
        backend.server().advance(31);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        DashboardActivityTest.await(() -> activity.findViewById(R.id.btn_time_up).isShown());
        assertTrue(activity.findViewById(R.id.btn_time_up).isShown());
    }

    /** The child taps talk and asks for something; Kai answers aloud and shows what it found. */
    @Test
    public void spokenRequestIsAnswered() throws Exception {
        List<String[]> sent = UnityPlayer.getSentMessages();
        int before = sent.size();
        talk("show me elephants");
        await(SearchResultFragment.class);
        BooleanSupplier spoken = () -> new ArrayList<>(sent).stream().skip(before).anyMatch(m -> m[1].equals("DynamicTalk"));
        DashboardActivityTest.await(spoken);
        assertTrue(spoken.getAsBoolean());
    }

    /** A spoken question that the library answers opens the spoken answer. */
    @Test
    public void spokenQuestionShowsAnswer() throws Exception {
        talk("why is the sky blue");
        await(SpokenResultFragment.class);
    }

    /** Signed in and subscribed, on the HUD: taps talk and says the text. */
    private void talk(String said) throws Exception {
        backend.signIn();
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        talk(onHud(start()), said);
    }

    /** On the HUD: taps talk and says the text. */
    private static void talk(UnityPlayerActivity activity, String said) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The recognizer is set up from a worker thread at start; the talk button needs it.
        DashboardActivityTest.await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        activity.findViewById(R.id.talk_button).performClick();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(said)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
    }

    /** Signed in, on the HUD: searches for the text and taps the result with that title. */
    private void openSearchResult(String text, String resultTitle) throws Exception {
        RecyclerView results = search(startSignedIn(), text);
        DashboardActivityTest.tap(DashboardActivityTest.rowTitled(results, resultTitle).findViewById(R.id.more));
    }

    /** On the HUD: searches for the text; the results list once it shows some. */
    private RecyclerView search(UnityPlayerActivity activity, String text) {
        activity.findViewById(R.id.search).performClick();
        TextView query = await(TextSearchFragment.class).requireView().findViewById(R.id.text_search);
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = await(SearchResultFragment.class).requireView().findViewById(R.id.recycler);
        DashboardActivityTest.await(() -> results.getChildCount() > 0);
        return results;
    }

    /** Child profiles in the parent menu list the children; a child's details lead to its blocked list, empty so far. */
    @Test
    public void childBlockedListShowsEmptyMessage() throws Exception {
        openChildDetails(startSignedIn()).findViewById(R.id.block).performClick();
        TextView message = await(BlockedListFragment.class).requireView().findViewById(R.id.message);
        DashboardActivityTest.await(() -> message.isShown() && message.getText().length() > 0);
        assertEquals(message.getContext().getString(R.string.no_blocked_content), message.getText().toString());
    }

    /** The child's activities list what the child did, such as a search. */
    @Test
    public void childActivityLogListsSearch() throws Exception {
        UnityPlayerActivity activity = startSignedIn();
        search(activity, "elephants");
        openChildDetails(activity).findViewById(R.id.activities).performClick();
        RecyclerView log = await(ActivityLogFragment.class).requireView().findViewById(R.id.recycler);
        DashboardActivityTest.await(() -> log.getChildCount() > 0);
        TextView first = log.getChildAt(0).findViewById(R.id.title);
        assertTrue(first.getText().toString().contains("elephants"));
    }

    /** The child's activities page on: scrolled to its end, the log lists those past the first page too. */
    @Test
    public void childActivityLogLoadsNextPage() throws Exception {
        UnityPlayerActivity activity = startSignedIn();
        AppPreferences.getInstance().saveActiveProfile(children()[0]);
        for (int i = 0; i < 12; i++) new ContentApi().logSpeechToText(System.currentTimeMillis() - i * 1000L, "question " + i, "").execute();
        openChildDetails(activity).findViewById(R.id.activities).performClick();
        RecyclerView log = await(ActivityLogFragment.class).requireView().findViewById(R.id.recycler);
        DashboardActivityTest.await(() -> log.getChildCount() > 0);
        log.scrollToPosition(log.getAdapter().getItemCount() - 1);
        List<UserActivity> items = ((ActivityLogAdapter) log.getAdapter()).getItems();
        DashboardActivityTest.await(() -> items.size() == 12 && items.get(11) != null);
        assertEquals(12, items.size());
        assertEquals("question 11", items.get(11).getData().getValue());
    }

    /** A search's blocked items open, behind the password, the restricted items listing them. */
    @Test
    public void blockedResultsOpenRestrictedItems() throws Exception {
        backend.signIn();
        blockElephants();
        UnityPlayerActivity activity = onHud(start());
        search(activity, "the");
        await(SearchResultFragment.class).requireView().findViewById(R.id.blocked_count).performClick();
        enterPassword();
        RecyclerView items = await(RestrictedItemsFragment.class).requireView().findViewById(R.id.recycler);
        DashboardActivityTest.await(() -> items.getChildCount() > 0);
        assertEquals("Elephants take a bath", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** Adding a child from the child profiles creates one, whose name is set next; then its age and time limit are asked. */
    @Test
    public void addedChildIsNamed() throws Exception {
        openParentMenu(startSignedIn()).findViewById(R.id.child_profiles).performClick();
        await(ChildProfileListFragment.class).requireView().findViewById(R.id.bottom_items_container).performClick();
        View name = await(ChildNameFragment.class).requireView();
        ((EditText) name.findViewById(R.id.text_user_name)).setText("Tom");
        name.findViewById(R.id.btn_update_username).performClick();
        await(AgeRangeFragment.class).requireView().findViewById(R.id.next).performClick();
        await(TimerWizardFragment.class);
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        assertEquals("Tom", profiles.getResponse().getProfiles()[1].getName());
    }

    /** After a real log-in, a search, a played video and a spoken question show in the child's activity log. */
    @Test
    public void usageShowsInActivityLog() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        backend.server().setSubscription("ann@example.org", "kai_monthly");
        installYouTube();
        UnityPlayerActivity activity = logIn();
        DashboardActivityTest.tap(search(onHud(activity), "elephants").getChildAt(0).findViewById(R.id.more));
        await(NativeVideoFragment.class).requireView().findViewById(R.id.close_video).performClick();
        talk(activity, "why is the sky blue");
        await(SpokenResultFragment.class).requireView().findViewById(R.id.back).performClick();
        settle();
        openChildDetails(activity).findViewById(R.id.activities).performClick();
        RecyclerView log = await(ActivityLogFragment.class).requireView().findViewById(R.id.recycler);
        BooleanSupplier listed = () -> {
            StringBuilder items = new StringBuilder();
            if (log.getAdapter() != null) for (UserActivity a : ((ActivityLogAdapter) log.getAdapter()).getItems())
                items.append(a.getType()).append(' ').append(a.getData().getContentTitle()).append(' ').append(a.getData().getValue()).append('|');
            return items.indexOf("TEXT_SEARCH null elephants|") >= 0 && items.indexOf("WATCH Elephants take a bath") >= 0
                    && items.indexOf("SPEECH_TO_TEXT null why is the sky blue|") >= 0;
        };
        DashboardActivityTest.await(listed);
        assertTrue(listed.getAsBoolean());
    }

    /**
     * After a real log-in, push messages for the active child (handled while the app is in the foreground): get_profile
     * reloads the profiles and tells the screens, get_favorite_content hands on the favourite's image.
     */
    @Test
    public void pushMessagesForActiveChild() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        logIn();
        Profile child = AppPreferences.getInstance().getActiveProfile();
        child.setName("Mia");
        new KaiRequestFactory().updateProfile(child).execute();
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { received.add(intent); }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, new IntentFilter("action.profile.update"));
        broadcasts.registerReceiver(receiver, new IntentFilter("action.update.favorite"));
        push(Map.of("profile_id", "" + child.getId(), "operation", "get_profile"));
        push(Map.of("profile_id", "" + child.getId(), "operation", "get_favorite_content", "imageUrl", backend.server().url() + "/img/an001.png"));
        DashboardActivityTest.await(() -> received.size() == 2);
        broadcasts.unregisterReceiver(receiver);
        assertEquals("Mia", AppPreferences.getInstance().getProfileById(child.getId()).getName());
        assertEquals("action.profile.update", received.get(0).getAction());
        assertEquals(backend.server().url() + "/img/an001.png", received.get(1).getStringExtra("image_url"));
    }

    /** Hands the data message to the app's push service on a worker thread, as the platform does. */
    private static void push(Map<String, String> data) throws InterruptedException {
        KaiFirebaseMessagingService service = Robolectric.buildService(KaiFirebaseMessagingService.class).create().get();
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage("push", data, null)));
        delivery.start();
        delivery.join();
    }

    /** The child's Timer in the parent menu: a limit set with the screen's buttons counts down once the parent leaves, to time-up; Stop behind the time-up button ends it. */
    @Test
    public void timerScreenLimitEndsInTimeUp() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        UnityPlayerActivity activity = onHud(logIn());
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        openChildDetails(activity).findViewById(R.id.timer).performClick();
        View timer = await(TimerSettingsFragment.class).requireView();
        DashboardActivityTest.await(() -> timer.findViewById(R.id.btn_set_timer).isShown());
        assertTrue(timer.findViewById(R.id.btn_set_timer).isShown());
        timer.findViewById(R.id.img_timer_minus).performClick();
        timer.findViewById(R.id.btn_set_timer).performClick();
        DashboardActivityTest.await(() -> timer.findViewById(R.id.btn_stop_timer).isShown());
        for (Class<? extends Fragment> screen : List.of(TimerSettingsFragment.class, ChildProfileFragment.class, ChildProfileListFragment.class, ParentMenuFragment.class))
            await(screen).requireView().findViewById(R.id.back).performClick();
        await(ProfileSwitcherFragment.class).requireView().findViewById(R.id.root_container).performClick();
        DashboardActivityTest.await(() -> NavigationWrapper.getInstance().getBackStackSize() == 1);
        DashboardActivityTest.await(() -> activity.findViewById(R.id.timer_progress).isShown());
        backend.server().advance(2700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2700));
        DashboardActivityTest.await(() -> activity.findViewById(R.id.btn_time_up).isShown());
        activity.findViewById(R.id.btn_time_up).performClick();
        enterPassword();
        View stop = await(TimerSettingsFragment.class).requireView().findViewById(R.id.btn_stop_timer);
        DashboardActivityTest.await(stop::isShown);
        stop.performClick();
        DashboardActivityTest.await(() -> !activity.findViewById(R.id.btn_time_up).isShown());
        assertTrue(!activity.findViewById(R.id.btn_time_up).isShown());
    }

    /** In a child's age settings, with a birth month the age filter goes on; switched off, it stays off; opened again, it shows what was saved. */
    @Test
    public void ageFilterSwitchedOff() throws Exception {
        UnityPlayerActivity activity = startSignedIn();
        openChildDetails(activity).findViewById(R.id.ability).performClick();
        View age = await(AgeRangeFragment.class).requireView();
        // March, five years ago: 4-6 years.
        ((Spinner) age.findViewById(R.id.month_spinner)).setSelection(3);
        ((Spinner) age.findViewById(R.id.year_spinner)).setSelection(6);
        SwitchCompat filter = age.findViewById(R.id.age_filter_toggle);
        View loading = age.findViewById(R.id.loading);
        for (boolean on : new boolean[]{true, false}) {
            assertTrue(filter.isShown());
            filter.performClick();
            DashboardActivityTest.await(() -> !loading.isShown());
            assertTrue("saved", !loading.isShown());
            assertEquals(on, filter.isChecked());
        }
        age.findViewById(R.id.back).performClick();
        await(ChildProfileFragment.class).requireView().findViewById(R.id.ability).performClick();
        View reopened = await(AgeRangeFragment.class).requireView();
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.month_spinner)).getSelectedItemPosition());
        assertTrue("off when opened again", !((SwitchCompat) reopened.findViewById(R.id.age_filter_toggle)).isChecked());
    }

    /** The profile picture and the password open the switcher, which lists the children; the one tapped becomes the HUD's child. */
    @Test
    public void switcherMakesTappedChildActive() throws Exception {
        backend.signIn();
        new KaiRequestFactory().createDefaultProfile().execute();
        UnityPlayerActivity activity = onHud(start());
        activity.findViewById(R.id.profile_img_dashboard).performClick();
        enterPassword();
        RecyclerView children = await(ProfileSwitcherFragment.class).requireView().findViewById(R.id.phv_profile_switcher);
        DashboardActivityTest.await(() -> children.getChildCount() == 2);
        children.getChildAt(1).performClick();
        // The HUD switches the child once its 2 s animation has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView name = activity.findViewById(R.id.tv_profile_name);
        DashboardActivityTest.await(() -> name.getText().toString().equals("Child 2"));
        assertEquals("Child 2", name.getText().toString());
        assertEquals("Child 2", AppPreferences.getInstance().getActiveProfile().getName());
    }

    /** The child's picture opens the avatars; the one chosen is saved as the child's icon; then the parent leaves. */
    @Test
    public void chosenAvatarIsSaved() throws Exception {
        openChildDetails(startSignedIn()).findViewById(R.id.profile_img).performClick();
        RecyclerView avatars = await(AvatarPickerFragment.class).requireView().findViewById(R.id.phv_avatar_switcher);
        DashboardActivityTest.await(() -> avatars.getChildCount() == 5);
        avatars.getChildAt(2).findViewById(R.id.rl_avatar_container).performClick();
        await(ChildProfileFragment.class);
        BooleanSupplier saved = () -> children()[0].getProfileIconUrl().endsWith("/img/icon-fox.png");
        DashboardActivityTest.await(saved);
        assertTrue(saved.getAsBoolean());
        for (Class<? extends Fragment> screen : List.of(ChildProfileFragment.class, ChildProfileListFragment.class))
            await(screen).requireView().findViewById(R.id.back).performClick();
    }

    /** Deleting the second child in its profile, confirmed, deletes that child and no other. */
    @Test
    public void deleteRemovesShownChild() throws Exception {
        backend.signIn();
        new KaiRequestFactory().createDefaultProfile().execute();
        openParentMenu(onHud(start())).findViewById(R.id.child_profiles).performClick();
        RecyclerView list = await(ChildProfileListFragment.class).requireView().findViewById(R.id.list);
        DashboardActivityTest.await(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.item_root_container).performClick();
        await(ChildProfileFragment.class).requireView().findViewById(R.id.delete_profile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DashboardActivityTest.await(() -> children().length == 1);
        Profile[] left = children();
        assertEquals(1, left.length);
        assertEquals("Ann's child", left[0].getName());
    }

    /** A video the parent blocks after the search listed it stays paused behind the password; a wrong one is refused, the right one plays it. */
    @Test
    public void flaggedVideoPlaysOnlyAfterPassword() throws Exception {
        installYouTube();
        RecyclerView results = search(startSignedIn(), "elephants");
        blockElephants();
        DashboardActivityTest.tap(DashboardActivityTest.rowTitled(results, "Elephants take a bath").findViewById(R.id.more));
        Fragment verify = await(VerifyContentFragment.class);
        NativeVideoFragment video = (NativeVideoFragment) verify.getParentFragmentManager().getFragments().stream()
                .filter(NativeVideoFragment.class::isInstance).findFirst().get();
        View prompt = verify.requireView();
        EditText password = prompt.findViewById(R.id.text_password);
        password.setText("wrong");
        prompt.findViewById(R.id.btn_login).performClick();
        DashboardActivityTest.await(() -> password.getError() != null);
        settle();
        assertTrue("paused", password.getError() != null && !video.isPlaying());
        password.setText("secret1");
        prompt.findViewById(R.id.btn_login).performClick();
        DashboardActivityTest.await(video::isPlaying);
        assertTrue(video.isPlaying());
    }

    /** The player made small shows the related strip; a tap on another video's thumb plays that video. */
    @Test
    public void relatedVideoTapPlaysIt() throws Exception {
        installYouTube();
        openSearchResult("old macdonald", "Old MacDonald had a farm");
        NativeVideoFragment video = (NativeVideoFragment) await(NativeVideoFragment.class);
        settle();
        video.requireView().findViewById(R.id.container).performClick();
        RecyclerView related = video.requireView().findViewById(R.id.related_videos_container).findViewById(R.id.recycler);
        DashboardActivityTest.await(() -> related.getChildCount() > 1);
        DashboardActivityTest.tap(related.getChildAt(1).findViewById(R.id.thumb));
        DashboardActivityTest.await(() -> !video.getVideoContent().getTitle().startsWith("Old MacDonald") && video.isPlaying());
        assertEquals("The alphabet song", video.getVideoContent().getTitle());
        assertTrue(video.isPlaying());
    }

    /** The parent blocks "Elephants take a bath" for the child, as from another phone. */
    private static void blockElephants() {
        Content elephants = new Content();
        elephants.setContentId("an001");
        elephants.setSource("youtube");
        new ContentApi().addToBlockedContent(elephants).execute();
    }

    /** Makes the YouTube app installed, so videos play in the native player. */
    private static void installYouTube() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
    }

    /** The account's children as the backend lists them now. */
    private static Profile[] children() {
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        return profiles.getResponse().getProfiles();
    }

    /** The parent menu's child profiles, then the first child's details. */
    private View openChildDetails(UnityPlayerActivity activity) {
        openParentMenu(activity).findViewById(R.id.child_profiles).performClick();
        View children = await(ChildProfileListFragment.class).requireView();
        DashboardActivityTest.await(() -> children.findViewById(R.id.item_root_container) != null);
        children.findViewById(R.id.item_root_container).performClick();
        return await(ChildProfileFragment.class).requireView();
    }

    /** Signed in, once the start stages have hidden the splash. */
    private UnityPlayerActivity startSignedIn() throws Exception {
        backend.signIn();
        return onHud(start());
    }

    /** The activity once its start stages have hidden the splash. */
    private static UnityPlayerActivity onHud(UnityPlayerActivity activity) {
        DashboardActivityTest.await(() -> activity.findViewById(R.id.splash_container).getVisibility() == View.GONE);
        return activity;
    }

    private UnityPlayerActivity start() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return controller.get();
    }

    private static void awaitSignedIn() {
        DashboardActivityTest.await(() -> NAuth.getInstance().isTokenAvailable());
        assertTrue(NAuth.getInstance().isTokenAvailable());
    }

    /** Waits, as the launcher's test does, until the HUD shows the screen. */
    private static Fragment await(Class<? extends Fragment> screen) {
        DashboardActivityTest.await(() -> screen.isInstance(NavigationWrapper.getInstance().getCurrentFragment()));
        Fragment current = NavigationWrapper.getInstance().getCurrentFragment();
        assertTrue(screen.getSimpleName() + " shown", screen.isInstance(current));
        return current;
    }
}
