/*
 * Runs the main dashboard screen on top of MainActivity: it turns chat replies into speech, plays
 * the returned audio while a Unity scene animates, and opens lessons, mini-games and generated
 * images in fragments. Spoken text flows from speakAndShow to speakFiltered to the
 * SpeechViewModel, and the result comes back through speechStateObserver to handleSpeechState,
 * speakWithCallback and finally onSpeechDone. Outgoing chat turns arm speechLatch in
 * sendVoiceInput or speakText. onTextToSpeech then waits on that latch on a worker thread until
 * image-load or error callbacks count it down. Busy and loading states go out as Gson-serialized
 * payloads, and the lifecycle callbacks register receivers in pairs and report resume and suspend
 * times through PowerStateTask.
 */
package com.belvilio.kai.ui.activites;

import app.screens.DashboardChatFragment;
import app.discover.ContentListFragment;
import app.learning.LearningPathFragment;
import app.prefs.AppPreferences;
import app.speech.Phrases;
import app.speech.SpeechResult;
import app.speech.SpeechViewModel;
import app.ui.ToastHelper;
import app.ui2.PhotoViewFragment;
import app.util.ContentUtils;
import app.util.SoundEffects;
import app.api.ContentApi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.Patterns;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.ExtraInfo;
import com.belvilio.kai.corella.models.imageGenerate.BusyPayload;
import com.belvilio.kai.corella.models.imageGenerate.ContentDescription;
import com.belvilio.kai.corella.models.imageGenerate.ConvoContentPayload;
import com.belvilio.kai.corella.models.imageGenerate.GenerateImagePayload;
import com.belvilio.kai.corella.models.imageGenerate.GenerateImageResponse;
import com.belvilio.kai.corella.models.imageGenerate.GeneratedImageObj;
import com.belvilio.kai.corella.models.imageGenerate.LessonInfo;
import com.belvilio.kai.corella.models.imageGenerate.LoadingPayload;
import com.belvilio.kai.corella.models.imageGenerate.UnityDefaultPayload;
import com.belvilio.kai.corella.models.minigame.MiniGameErrorResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.utils.InterruptionManager;
import com.unity3d.player.UnityPlayer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends MainActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private static final String TAG = "DashboardActivity";
    private final int initialFlag = 0;
    /**
     * Gate that onTextToSpeech counts down once and then awaits. sendVoiceInput, speakText and
     * onImageGenerated replace it with a new latch sized to how many events must arrive first, and
     * onImageLoaded, onMediaDownloadErrorOccurred and cancelSpeechLatch count it down. It is null
     * until one of those creators runs.
     */
    public CountDownLatch speechLatch;
    Voice voice;
    /**
     * Set by onGenerateImage from the request payload and read by onImageGenerated; when true, the
     * stored pendingText is spoken instead of sending the function result back to the chat bot.
     */
    boolean dontSendFunctionReply;
    /**
     * Reply text captured by onGenerateImage and spoken later by onImageGenerated when
     * dontSendFunctionReply is true.
     */
    String pendingText = "";
    private SpeechViewModel dashboardViewModel;
    private LocalBroadcastManager localBroadcastManager;
    private PowerManager powerManager;
    private InterruptionManager interruptionManager;
    /**
     * Wall-clock millis of the latest onResume; PowerStateTask reports it as the resume time and
     * uses it as the start of a suspend interval.
     */
    private long lastResumeTime = 0;
    /**
     * Set by lessonCompleted when a closing message is spoken; onSpeechDone clears it and returns
     * home only once that speech ends, so the chat is not left mid-message.
     */
    private boolean pendingFragmentReset = false;
    /**
     * Created either in initTextToSpeech with the com.google.android.tts engine or in
     * onActivityResult with the default engine; it stays null if neither path runs, which
     * stopSpeaking reports with a toast.
     */
    private TextToSpeech textToSpeech;
    /**
     * Local broadcast for action.update.favorite; the image toast appears only when the intent
     * carries image_url and a login token is available.
     */
    private final BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imageUrl = intent.getStringExtra("image_url");
            if (imageUrl != null && NAuth.getInstance().isTokenAvailable()) {
                ToastHelper.showImageToast(DashboardActivity.this, 1, imageUrl);
            }
        }
    };
    /**
     * Any action.subscription.update broadcast resets the screen to the default fragment.
     */
    private final BroadcastReceiver subscriptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDefaultFragment();
        }
    };
    /**
     * Registered in onStart for battery low/okay, power connected and power-save changes; each
     * broadcast re-evaluates whether Unity animations may run.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAnimationPower();
        }
    };
    /**
     * Receives every SpeechResult the view model posts; bound to this activity's lifecycle in
     * onCreateContent and removed again in onDestroy.
     */
    private final Observer<SpeechResult> speechStateObserver = event -> {
        handleSpeechState(event);
    };
    /**
     * Raised by onHomePressed and exposed through isHomePressed; nothing in this class sets it
     * back to false except an outside call to setHomePressed.
     */
    private boolean homePressed = false;
    /**
     * Set when the learning path leaves with its outro; read and cleared when it shows again.
     */
    private boolean playIntroAnimation = false;

    public DashboardActivity() {
    }

    /**
     * Binds to the com.google.android.tts engine when that package exists. Otherwise it asks the
     * system to check voice data with request code 0, whose answer arrives in onActivityResult. If
     * starting the check throws, the store page for the engine is opened instead.
     */
    private void initTextToSpeech() {
        if (isPackageInstalled("com.google.android.tts")) {
            textToSpeech = new TextToSpeech(this, this,
                    "com.google.android.tts");

        } else {

            try {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(installIntent, 0);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.tts")));
            }
        }
    }

    /**
     * Reports presence by letting getPackageInfo throw NameNotFoundException for an unknown
     * package name.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Has three outcomes. An audio path is played. A cancellation or an unresolved-host failure
     * only clears the loading indicator, and the network case also toasts while the chat is
     * visible. Any other error requests Phrases.ERROR to be spoken instead, but a failed result
     * whose text is already Phrases.ERROR shows a toast rather than requesting again.
     */
    private void handleSpeechState(SpeechResult event) {

        if (event.getAudioPath() != null) {
            speakWithCallback(event.getAudioPath(), event.getText());
        } else if (event.getError() != null) {
            String error = event.getError();
            if (error.equals("Canceled") || error.contains("Unable to resolve host")) {
                runOnUiThread(this::sendLoadingComplete);
                if (getChatFragment() != null && getChatFragment().isVisible()) {
                    if (!error.equals("Canceled"))
                        ToastHelper.showShortToast(this, getString(R.string.unknown_error));
                }

            } else {
                String text = event.getText();
                if (text.equals(Phrases.ERROR)) {
                    if (getChatFragment() != null && getChatFragment().isVisible()) {
                        ToastHelper.showShortToast(this, Phrases.ERROR);
                    }
                } else
                    sendTextToViewModel(Phrases.ERROR);
            }
        }
    }

    /**
     * When the chat fragment is current, it shows the chat layout and re-enables sending. The
     * message fragment is opened with the query whatever fragment was current.
     */
    private void showSearchResults(String query) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            DashboardChatFragment chatFragment = (DashboardChatFragment) fragment;
            chatFragment.showChatLayoutOnUi();
            chatFragment.enableSendButtonOnUi();
        }
        showMessageFragment(query, true);
    }

    /**
     * Convo and mini-game opening end in the same direct page-fragment call; they differ only in
     * the bundle flags their callers set.
     */
    private void openFromConvo(Bundle extras) {
        showPageFragmentDirect(extras);
    }

    private void openFromMiniGame(Bundle extras) {
        showPageFragmentDirect(extras);
    }

    private void showTtsError() {
        ToastHelper.showToastWithDuration(this,
                getString(R.string.tts_error),
                1);
    }

    /**
     * Stops the engine if it was ever created; otherwise the TTS error toast is posted to the UI
     * thread, since this runs on the worker started by stopSpeakingAsync. The avatar and talking
     * animations are stopped in both cases.
     */
    private void stopSpeaking() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        } else {
            DashboardActivity.this.runOnUiThread(this::showTtsError);
        }
        stopFrogTalking();
        stopTalkingAnimation();
    }

    /**
     * First strips every code point outside letters, marks, numbers, punctuation, separators,
     * format and surrogate categories and whitespace, so currency and math symbols go. Then it
     * deletes each shortest (...), [...], {...} or <...> span, newlines included. For example, "$5
     * (approx) + tax" becomes "5" and "tax" separated by spaces. The loading-started payload goes
     * out before the view model request, so the indicator shows while audio is produced.
     */
    private void speakFiltered(String text) {
        String filteredText = text.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "")
                .replaceAll("\\([\\s\\S]*?\\)|\\[[\\s\\S]*?\\]|\\{[\\s\\S]*?\\}|<[\\s\\S]*?>", "");
        sendLoadingStarted();
        sendTextToViewModel(filteredText);
    }

    /**
     * Pushes the new image into every PhotoViewFragment attached to the manager, not only the
     * visible one.
     */
    private void updateFragmentsText(String url) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof PhotoViewFragment) {
                PhotoViewFragment zoomFragment = (PhotoViewFragment) fragment;
                zoomFragment.loadPhoto(url);
            }
        }
    }

    /**
     * Called on resume, on power broadcasts and when a Unity scene starts. Power-save mode
     * disables all Unity animations with a toast, and leaving it re-enables them.
     */
    private void updateAnimationPower() {
        if (powerManager.isPowerSaveMode()) {
            ToastHelper.showToastWithDuration(this,
                    getString(R.string.error_animation_disabled),
                    1);
            disableUnityAllAnimations();
        } else {
            enableUnityAllAnimations();
        }
    }

    /**
     * Shared end of both playback paths: SoundEffects completion and engine utterance completion.
     * A pending lesson reset wins and returns home. Otherwise, with the chat collapsed and not in
     * a mini-game, a reply containing '?' resets the input and reopens listening so the user can
     * answer, and any other reply just shows the chat layout.
     */
    private void onSpeechDone(String successMessage) {
        stopFrogTalking();
        stopTalkingAnimation();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            if (pendingFragmentReset) {
                pendingFragmentReset = false;
                goBackToHome();
                return;
            }
            if (!DashboardChatFragment.chatExpanded) {
                DashboardChatFragment chatFragment = (DashboardChatFragment) fragment;
                if (chatFragment.isFromMinigame()) {
                    return;
                }
                if (successMessage.contains("?")) {
                    chatFragment.menu.resetInput();
                    chatFragment.menu.startListening();
                } else {
                    chatFragment.showChatLayoutOnUi();
                }
            }
        }
    }

    /**
     * Opens the system flow that installs speech voice data; used when the data check fails or the
     * chosen language lacks data.
     */
    private void installTtsData() {
        Intent installIntent = new Intent();
        installIntent.setAction(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installIntent);
    }

    /**
     * The chat is reset before the mini-game starts from its JSON URL.
     */
    private void startConvoFromUrl(String url) {
        ResetChat();
        startMiniGame(url);
    }


    /**
     * Restarts the chat bot with the serialized lesson payload as its init argument, then sends an
     * empty-text default payload with a latch of 1, so the first reply is shown as soon as it
     * arrives.
     */
    private void resetAndSendMessage(String convo) {

        ResetChat();
        InitChatBot(convo);
        sendVoiceInputWithPayload("", 1);
    }

    /**
     * Busy state is sent as BusyPayload JSON. openConvoContent and openMiniGameContent raise it;
     * goBackToHome, lessonBackgroundLoaded and a failed content parse in the chat lower it.
     */
    public void sendBusyStart() {
        BusyPayload busyPayload = new BusyPayload(true);
        String json = new Gson().toJson(busyPayload);
        setBusyStatus(json);
    }

    public void sendBusyStop() {
        BusyPayload busyPayload = new BusyPayload(false);
        String json = new Gson().toJson(busyPayload);
        setBusyStatus(json);
    }

    /**
     * Acts only while the chat fragment is current: it clears the random-content flag, lowers busy
     * state and has the chat fragment claim its reward. It is reached from the back button, from
     * lessonCompleted with an empty message and from onSpeechDone after a pending reset.
     */
    void goBackToHome() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            LearningPathFragment.randomContentPending = false;
            sendBusyStop();
            getChatFragment().claimReward();
        }
    }

    /**
     * Wraps text with the current token value and the active profile id into the JSON envelope
     * used for chat input and image prompts. Token and profile are dereferenced directly, so both
     * must exist before any input is sent.
     */
    public String buildDefaultPayload(String text) {
        UnityDefaultPayload defaultPayload = new UnityDefaultPayload(text, NAuth.getInstance().getToken().value, diComponent.getPreferences().getActiveProfile().getId().toString());
        return new Gson().toJson(defaultPayload);
    }

    /**
     * Returns null whenever another fragment is current. Callers below that dereference the result
     * directly only work while the chat fragment is shown.
     */
    public DashboardChatFragment getChatFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            return (DashboardChatFragment) fragment;
        }
        return null;
    }

    /**
     * Created lazily here as well as in onCreateContent, so callers get the same single instance
     * either way.
     */
    public InterruptionManager getInterruptionManager() {
        if (interruptionManager == null) {
            interruptionManager = new InterruptionManager(this);
        }
        return interruptionManager;
    }

    /**
     * Loading state goes through sendTextToSpeech as LoadingPayload JSON: "complete" here and
     * "started" in sendLoadingStarted.
     */
    public void sendLoadingComplete() {
        LoadingPayload loadingPayload = new LoadingPayload("complete");
        String json = new Gson().toJson(loadingPayload);
        sendTextToSpeech(json);
    }

    @Override
    public void InitChatBot(String token) {
        super.InitChatBot(token);
    }

    /**
     * Shows the ripple and arms speechLatch before the input is sent, so a fast reply's
     * onTextToSpeech already finds the new latch. A count of 1 lets the reply through at once; 2
     * holds it until an image load or download error also counts down.
     */
    public void sendVoiceInput(String text, int latchCount) {
        ShowRipple();
        speechLatch = new CountDownLatch(latchCount);
        VoiceInput(text);
    }

    public void sendVoiceInputWithPayload(String text, int latchCount) {
        sendVoiceInput(buildDefaultPayload(text), latchCount);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setTheme(R.style.AppTheme);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (interruptionManager == null) {
            interruptionManager = new InterruptionManager(this);
        }
        initTextToSpeech();
        setChatBotEndpoint();
        dashboardViewModel = ViewModelProviders.of(this).get(SpeechViewModel.class);
        dashboardViewModel.getSpeechData().observe(this, speechStateObserver);
    }

    public boolean isHomePressed() {
        return homePressed;
    }

    /**
     * A string counts as a URL only if java.net.URL accepts it, URLUtil accepts it and
     * Patterns.WEB_URL matches it whole. Plain prompt text such as "a red kite" has no protocol,
     * so URL throws and the result is false.
     */
    public boolean isValidUrl(String urlString) {
        try {
            new URL(urlString);
            return URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public void SetChatLanguage(String language) {
        super.SetChatLanguage(language);
    }

    /**
     * On a parsed description, builds the lesson payload from the content and description and
     * restarts the chat with it. It then opens the page fragment 300 ms later, through a Handler
     * on the calling thread's looper, with the parental, convo and content extras. If parsing
     * fails, a pending random pick from the content list is dropped; in the chat, busy state and
     * the loading bar are cleared and a failure toast is shown.
     */
    public void openConvoContent(Content convoContent, boolean isParental) {
        Pair<Boolean, ContentDescription> pair = ContentUtils.parseContentDescription(this, convoContent.getDescription());
        if (pair.first) {
            ContentDescription description = pair.second;
            LessonInfo lessonInfo = new LessonInfo(description.getSysMsg());
            ConvoContentPayload payload = new ConvoContentPayload(
                    convoContent.getId(),
                    convoContent.getContentId(),
                    convoContent.getTitle(),
                    convoContent.getFavorite(),
                    lessonInfo.getSystemMessage(),
                    description.getBgImage(),
                    description.getAnimations(),
                    Collections.emptyList(),
                    description.getFunctions(),
                    true,
                    true);
            String json = new Gson().toJson(payload);
            Bundle bundle = new Bundle();
            if (isParental) {
                bundle.putBoolean("extra.parental", true);
            }
            bundle.putBoolean("extra.from.convo", true);
            bundle.putSerializable("extra.convo.content", convoContent);
            sendBusyStart();
            resetAndSendMessage(json);
            new Handler().postDelayed(() -> openFromConvo(bundle), 300);
        } else {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof ContentListFragment) {
                LearningPathFragment.randomContentPending = false;
            } else if (fragment instanceof DashboardChatFragment) {
                sendBusyStop();
                getChatFragment().hideLoadingBar();
                ToastHelper.showShortToast(this, "Failed to open content");
            }
        }
    }

    /**
     * Mini-game variant: it uses the same extras plus extra.from.minigame and starts the game from
     * the description's JSON URL instead of a lesson payload. A description that fails to parse is
     * ignored here without clearing any state.
     */
    public void openMiniGameContent(Content convoContent, boolean isParental) {
        Pair<Boolean, ContentDescription> pair = ContentUtils.parseContentDescription(this, convoContent.getDescription());
        if (pair.first) {
            ContentDescription description = pair.second;
            Bundle bundle = new Bundle();
            if (isParental) {
                bundle.putBoolean("extra.parental", true);
            }
            bundle.putBoolean("extra.from.convo", true);
            bundle.putSerializable("extra.convo.content", convoContent);
            bundle.putBoolean("extra.from.minigame", true);
            sendBusyStart();
            startConvoFromUrl(description.getJsonUrl());
            new Handler().postDelayed(() -> openFromMiniGame(bundle), 300);
        }
    }



    @Override
    public void addContentToFavorite(String json) {
        // Only the favorite flag of the parsed payload is used, and only when the chat fragment is
        // current.
        ConvoContentPayload payload = new Gson().fromJson(json, ConvoContentPayload.class);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            DashboardChatFragment chatFragment = (DashboardChatFragment) fragment;
            chatFragment.setNewFavorite(payload.isFavorite());
        }
    }

    /**
     * Clears the loading indicator and plays the audio file. The talking animation starts once the
     * player is prepared, and the spoken text goes to onSpeechDone on completion, where a '?'
     * decides whether listening restarts.
     */
    public void speakWithCallback(String path, String successMessage) {
        runOnUiThread(this::sendLoadingComplete);
        SoundEffects.playFile(path, new SoundEffects.PlaybackListener() {
            @Override
            public void onCompletion() {
                onSpeechDone(successMessage);
            }

            @Override
            public void onPrepared() {
                startTalkingAnimation();
            }
        });
    }

    @Override
    public void backButtonPressed() {
        goBackToHome();
    }

    /**
     * Arms a single-count latch, so the countDown inside onTextToSpeech releases it immediately.
     */
    public void speakText(String text) {
        speechLatch = new CountDownLatch(1);
        onTextToSpeech(text);
    }

    public void sendTextToViewModel(String text) {
        dashboardViewModel.requestSpeech(text);
    }

    /**
     * Drains the latch to zero, so a thread blocked in onTextToSpeech wakes at once; later
     * countDown calls on a drained latch have no effect.
     */
    void cancelSpeechLatch() {
        while (speechLatch.getCount() != 0L) {
            speechLatch.countDown();
        }
    }

    /**
     * Logs a watch event for the generated image as a content record built from the first data
     * item's URL. The title is "Media" when the function content is itself a valid URL, otherwise
     * the function content text.
     */
    void createContentFromImage(GenerateImageResponse response) {
        String url = ((GeneratedImageObj) response.getData().get(0)).getUrl();
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setAllowedUrls(Collections.singletonList(""));
        extraInfo.setContentUrl(url);
        extraInfo.setNotVerified(false);
        Content convoContent = new Content();
        convoContent.setSource("convo-km");
        convoContent.setContentId("en_prompt_image");
        if(isValidUrl(response.getFunctionContent())){
            convoContent.setTitle("Media");
        } else
           convoContent.setTitle(response.getFunctionContent());
        convoContent.setContentUrl(url);
        convoContent.setExtraInfo(extraInfo);
        convoContent.setImageUrls(Collections.singletonList(url));
        KaiUserStatIntentService.startLogContentWatch(this, System.currentTimeMillis(), convoContent);
    }

    /**
     * Tapping the character during chat cancels pending synthesis and playback and shows the chat
     * layout.
     */
    @Override
    public void frogTapped() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            stopAllSpeech();
            getChatFragment().showChatLayoutOnUi();
        }
    }

    /**
     * Logs the reply text with the current time as a speech-to-text stat.
     */
    void recordUserStat(String text) {
        KaiUserStatIntentService.startLogSpeechToText(getApplication(), System.currentTimeMillis(), text, true);
    }

    public void setHomePressed(boolean homePressed) {
        this.homePressed = homePressed;
    }

    public boolean shouldPlayIntroAnimation() {
        return playIntroAnimation;
    }

    public void setPlayIntroAnimation(boolean playIntroAnimation) {
        this.playIntroAnimation = playIntroAnimation;
    }

    /**
     * Prefixes the message with a bold label; the span covers offsets 0 to 5, exactly the label's
     * five characters. Requires the chat fragment to be current.
     */
    void showUserMessage(String text) {
        SpannableString ss = new SpannableString("Milo:");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(boldSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssText = new SpannableString(text);
        getChatFragment().appendMessage(ss, ssText);
    }

    public void sendLoadingStarted() {
        LoadingPayload loadingPayload = new LoadingPayload("started");
        String json = new Gson().toJson(loadingPayload);
        sendTextToSpeech(json);
    }

    @Override
    public void lessonBackgroundLoaded(boolean success) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            sendBusyStop();
        }
    }

    /**
     * An empty closing message returns home at once. Otherwise the message is spoken and the
     * return is deferred to onSpeechDone through pendingFragmentReset.
     */
    @Override
    public void lessonCompleted(String message) {
        if (message.isEmpty()) {
            goBackToHome();
        } else {
            pendingFragmentReset = true;
            speakAndShow(message);
        }
    }

    /**
     * Sets keep-screen-on on the window so the display stays lit; unlockScreenOff clears that flag
     * on the UI thread.
     */
    public void lockScreenOff() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Cancels the pending view model request and stops file playback; stopSpeaking, which handles
     * the engine, is a separate path.
     */
    public void stopAllSpeech() {
        dashboardViewModel.cancelRequest();
        SoundEffects.stopFile();
    }

    /**
     * chatExpanded is a static flag shared with DashboardChatFragment. While it is true,
     * onTextToSpeech only re-enables sending instead of speaking, and onSpeechDone skips its
     * follow-up. Loading a mini-game sets it and unloading clears it.
     */
    @Override
    public void miniGameLoaded() {
        DashboardChatFragment.chatExpanded = true;
        getChatFragment().resetDashboardState();
    }

    @Override
    public void miniGameUnLoaded(String gameName) {
        DashboardChatFragment.chatExpanded = false;
        getChatFragment().resetDashboardState();
    }

    /**
     * Runs stopSpeaking off the UI thread.
     */
    public void stopSpeakingAsync() {
        new Thread(this::stopSpeaking).start();
    }

    /**
     * Moves filtering and the speech request onto the UI thread, since callers include worker
     * threads such as the one in onTextToSpeech.
     */
    public void speakAndShow(String text) {
        runOnUiThread(() -> speakFiltered(text));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the voice-data check started by initTextToSpeech. A passing check
        // creates the default engine; any other result opens voice data installation.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                textToSpeech = new TextToSpeech(this, this);
            } else {
                // missing data, install it
                installTtsData();
            }
        }
    }

    /**
     * Drains the latch first so the error text is not held behind an image that will never load;
     * the countDown inside onTextToSpeech is then a no-op.
     */
    @Override
    public void onChatError(String text) {
        cancelSpeechLatch();
        onTextToSpeech(text);
    }

    @Override
    public void onConvoImageClicked(String url) {
        // The photo viewer takes an array of URLs, so a clicked image becomes a one-element array.
        Bundle bundle = new Bundle();
        bundle.putStringArray("extra.url", new String[]{url});
        showPhotoViewFragmentDirect(bundle);
    }

    @Override
    protected void onDestroy() {
        // Observers and the engine are released here; onStop has already unregistered the
        // receivers.
        super.onDestroy();
        dashboardViewModel.getSpeechData().removeObservers(this);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onGenerateImage(String payload) {
        // Requests are dropped once the reward is shown. The payload must hold prompt, text and
        // dontSendFunctionReply; a malformed payload or missing key throws JSONException, which is
        // swallowed, and no image is requested.
        if (getChatFragment().rewardShown) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String prompt = jsonObject.getString("prompt");
            // Stored for onImageGenerated, which arrives later as a separate callback.
            pendingText = jsonObject.getString("text");
            dontSendFunctionReply = jsonObject.getBoolean("dontSendFunctionReply");
            String payloadWithDefaults = buildDefaultPayload(prompt);
            generateImage(payloadWithDefaults);
        } catch (JSONException e) {
            // malformed payload, nothing to generate
        }
    }

    @Override
    public void onHomePressed() {
        // Marks home as pressed, then pops one back-stack level if any exist, or opens the game
        // fragment when the stack is empty.
        setHomePressed(true);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            goBack();
        } else {
            showGameFragment(new Bundle());
        }
    }

    @Override
    public void onImageGenerated(String imageJson) {
        if (getChatFragment().rewardShown) {
            return;
        }
        Gson gson = new Gson();
        GenerateImageResponse response = gson.fromJson(imageJson, GenerateImageResponse.class);
        createContentFromImage(response);
        String imageUrl = ((GeneratedImageObj) response.getData().get(0)).getUrl();
        handleAction(4, new String[]{imageUrl});

        if (!dontSendFunctionReply) {
            String imageReply = response.getFunctionContent();
            String contentReply = response.getContent();
            // The bot receives the response content, falling back to the function content when the
            // content is null or empty.
            if (contentReply == null || contentReply.equals("")) {
                contentReply = imageReply;
            } else {
                contentReply = response.getContent();
            }
            GenerateImagePayload generateImagePayload = new GenerateImagePayload(
                    NAuth.getInstance().getToken().value,
                    diComponent.getPreferences().getActiveProfile().getId().toString(),
                    response.getFunctionName(),
                    contentReply);
            sendVoiceInput(gson.toJson(generateImagePayload), 2);
        } else {
            ShowRipple();
            // Armed before onTextToSpeech, so its worker takes the new latch from 2 to 1 and waits
            // for the image.
            speechLatch = new CountDownLatch(2);
            onTextToSpeech(pendingText);
        }

        updateFragmentsAsync(imageUrl);
    }

    @Override
    public void onImageGenerationError(String payload) {
        Gson gson = new Gson();
        GenerateImageResponse response = gson.fromJson(payload, GenerateImageResponse.class);
        GenerateImagePayload generateImagePayload = new GenerateImagePayload(
                NAuth.getInstance().getToken().value,
                diComponent.getPreferences().getActiveProfile().getId().toString(),
                response.getFunctionName(),
                response.getFunctionContent());
        sendVoiceInput(new Gson().toJson(generateImagePayload), 1);
    }

    @Override
    public void onImageLoaded(byte[] byteArray) {
        super.onImageLoaded(byteArray);
        getChatFragment().showImage(byteArray);
        speechLatch.countDown();
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.forLanguageTag(AppPreferences.getInstance().getLanguageSelection()));
            textToSpeech.setOnUtteranceCompletedListener(this);

            if (AppPreferences.getInstance().getLanguageSelection().equals("en-US")) {
                voice = new Voice("en-us-x-sfg#female_1-local", Locale.forLanguageTag(AppPreferences.getInstance().getLanguageSelection()), 400, 300, false, null);
            } else {
                voice = new Voice("bn-in-x-afs-local", Locale.forLanguageTag(AppPreferences.getInstance().getLanguageSelection()), 400, 200, false, null);
            }

            textToSpeech.setVoice(voice);
            textToSpeech.setSpeechRate(0.90f);
            textToSpeech.setPitch(1.0f);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                installTtsData();
            }
        }
    }

    @Override
    public void onLessonPanelClosed() {

    }

    @Override
    public void onLessonPanelOpened() {

    }

    @Override
    public void onMediaDownloadErrorOccurred() {
        super.onMediaDownloadErrorOccurred();
        speechLatch.countDown();
    }

    @Override
    public void onMenuSelected(String name) {
        getChatFragment().resetDashboardState();
        if (Objects.equals(name, "videos")) {
            getChatFragment().resetDashboardState();
            showDetailFragment(new Bundle());
        } else if (Objects.equals(name, "library")) {
            getChatFragment().resetDashboardState();
            showChannelsExpandedFragment(new Bundle());
        }
    }

    @Override
    public void onMiniGameError(String payload) {
        // Only "data_error" errors are shown to the user, using the message from the payload.
        MiniGameErrorResponse errorResponse = new Gson().fromJson(payload, MiniGameErrorResponse.class);
        if (errorResponse.getErrorType().equals("data_error"))
            ToastHelper.showShortToast(this, errorResponse.getErrorMessage());
    }



    @Override
    protected void onPause() {
        // Suspend reporting is queued before super.onPause runs; the task measures from
        // lastResumeTime to the moment it executes.
        postWhenReady(new PowerStateTask(2));
        super.onPause();
    }

    @Override
    public void onProcessManualInput(String text) {
        DashboardActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof DashboardChatFragment) {
                    stopSpeakingAsync();
                    DashboardChatFragment.chatExpanded = false;
                    ((DashboardChatFragment) fragment).menu.resetInput();
                }
            }
        });
        sendVoiceInputWithPayload(text, 1);
    }

    @Override
    protected void onResume() {
        // lastResumeTime is stamped before the resume task is posted, so the task reports this
        // resume rather than the previous one.
        super.onResume();
        updateAnimationPower();
        lastResumeTime = System.currentTimeMillis();
        postWhenReady(new PowerStateTask(1));
    }

    @Override
    public void onSearchVideo(String searchText) {
        // Search results touch views, so they are shown on the UI thread.
        DashboardActivity.this.runOnUiThread(() -> showSearchResults(searchText));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Battery actions are system broadcasts registered on the activity; favorite and
        // subscription updates are app-local broadcasts. onStop unregisters all three, so each
        // onStart must be matched by one onStop.
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
        localBroadcastManager.registerReceiver(favoriteReceiver, new IntentFilter("action.update.favorite"));
        localBroadcastManager.registerReceiver(subscriptionReceiver, new IntentFilter("action.subscription.update"));

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(batteryReceiver);
        localBroadcastManager.unregisterReceiver(favoriteReceiver);
        localBroadcastManager.unregisterReceiver(subscriptionReceiver);
    }

    @Override
    public void onTapToTalkPressed() {
        // Listening is toggled only while the chat fragment is current.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DashboardChatFragment) {
            ((DashboardChatFragment) fragment).menu.toggleListening();
        }
    }

    @Override
    public void onTextToSpeech(final String text) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    speechLatch.countDown();
                    speechLatch.await(60, TimeUnit.SECONDS);

                    HideRipple();
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof DashboardChatFragment) {
                        recordUserStat(text);
                        showUserMessage(text);
                        boolean sendSpeechInput = !DashboardChatFragment.chatExpanded && ((DashboardChatFragment) fragment).isVisible();
                        if (sendSpeechInput) {
                            speakAndShow(text);
                        } else {
                            ((DashboardChatFragment) fragment).enableSendButtonOnUi();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the worker, including interruption of the wait, only stops
                    // the talking animation.
                    stopTalkingAnimation();
                }
            }
        });
        thread.start();

    }

    @Override
    public void onUnitySceneStart() {
        // A new Unity scene re-checks power-save mode so its animations match the current setting.
        super.onUnitySceneStart();
        updateAnimationPower();
    }

    @Override
    public void onUtteranceCompleted(String successMessage) {
        onSpeechDone(successMessage);
    }


    @Override
    public void openAiChatView() {
        getChatFragment().expandChatOnUi();
    }

    @Override
    public void openLessonContent(String payload) {
        // Only the payload id is used; it is sent to the chat fragment as a query.
        ConvoContentPayload convoContentPayload = new Gson().fromJson(payload, ConvoContentPayload.class);
        getChatFragment().sendQuery(convoContentPayload.getId());
    }

    void updateFragmentsAsync(String imageUrl) {
        runOnUiThread(() -> updateFragmentsText(imageUrl));
    }

    @Override
    public void showCross(boolean visible) {
        getChatFragment().setCrossVisibleOnUi(visible);
    }

    @Override
    public void speak(String text) {
        speakAndShow(text);
    }

    @Override
    public void startTalkingAnimation() {
        // Both animation calls message the AndroidNativeBridge object in the Unity scene with an
        // empty argument.
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StartTalkingAnimation", "");
    }

    @Override
    public void stopTalkingAnimation() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopTalkingAnimation", "");
    }

    /**
     * Clears keep-screen-on on the UI thread, undoing lockScreenOff.
     */
    public void unlockScreenOff() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Posted from onResume with action 1 and from onPause with action 2; other values do nothing.
     * Action 2 logs a "Suspend" interval from lastResumeTime to now; for example, a resume at
     * 10,000 ms and a run at 70,000 ms give 60 seconds. Action 1 logs the resume time. Each report
     * builds a fresh ContentApi and calls execute on the request.
     */
    private class PowerStateTask implements Runnable {
        int action;

        PowerStateTask(int action) {
            this.action = action;
        }

        private void reportSuspend() {
            long start = lastResumeTime;
            long end = System.currentTimeMillis();
            ContentApi api = new ContentApi();
            api.logAppStateDuration(start, end, "Suspend").execute();
        }

        public void reportResume() {
            ContentApi api = new ContentApi();
            api.logAppResume(lastResumeTime).execute();
        }

        @Override
        public void run() {
            if (action == 2) {
                reportSuspend();
            } else if (action == 1) {
                reportResume();
            }
        }
    }
}
