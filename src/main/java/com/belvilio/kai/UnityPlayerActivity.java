/*
 * Hosts the Unity player view and a HUD overlay fragment, and acts as the two-way bridge between
 * the Android side and the Unity scene. Startup runs as a chain of stages held in
 * UnityInitViewModel: Unity's scene-start callback sets the first stage, and the stage observer in
 * onCreate reacts to each stage by starting the next step (power check and asset setup, profile
 * load, music init, finish). Most GameInteractor calls are forwarded to Unity with
 * UnitySendMessage, and Unity's callbacks move the stages forward. Lifecycle methods pair up
 * receiver, event-bus and clock-service registration. A one-permit semaphore taken in onCreate
 * holds back the clock-service start in onResume until Unity reports a loaded music track.
 */
package com.belvilio.kai;

import app.screens.HudFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.FirebaseApp;
import com.belvilio.android.framework.NAuth.DeviceEnum;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.http.HttpClient;
import com.belvilio.android.framework.input.softkeyboard.KeyboardVisibilityEvent;
import com.belvilio.android.framework.input.softkeyboard.KeyboardVisibilityEventListener;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.game.AssetAvailableBroadcastReceiver;
import com.belvilio.kai.game.GameAssetManager;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.GameInteractor;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.game.SequenceCounter;
import com.belvilio.kai.game.UnityInitializationStage;
import com.belvilio.kai.receivers.KaiErrorBroadCastReceiver;
import com.belvilio.kai.receivers.PowerSaveModeReceiver;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.Semaphore;

import app.events.FavoriteAddedEvent;
import app.events.UnityLoadedEvent;
import app.events.ProfileListResult;
import app.events.SessionInfo;

import app.network.HeaderInterceptor;
import app.network.LegacyHeaderInterceptor;
import app.network.SessionInterceptor;

import app.viewmodels.UnityInitViewModel;

import app.ui.ToastHelper;

import app.api.CorellaConversation;
import app.clock.ClockController;
import app.content.NavigationWrapper;
import app.immersive.ImmersiveMode;
import app.locktask.LockTaskManager;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.resources.ResourceLookup;
import app.tts.TtsSpeaker;

import app.speech2.MediaPlayback;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation makes the library generate a companion helper that routes
 * RECORD_AUDIO results to the methods annotated below. The microphone prompt shown by
 * dispatchPermission calls ActivityCompat directly instead.
 */
@RuntimePermissions
public class UnityPlayerActivity extends AppCompatActivity implements GameInteractor, KaiErrorBroadCastReceiver.BroadcastErrorListener, KeyboardVisibilityEventListener, PowerSaveModeReceiver.PowerStateListener {

    /**
     * Public int codes 121 to 124, each distinct. Any action passed to dispatchPermission becomes
     * the permission request code, and onRequestPermissionsResult hands that code to the HUD
     * fragment's scheduleCommand.
     */
    public static final int FROM_CONVO = 121;
    public static final int FROM_CORNER_FROG = 122;
    public static final int FROM_CENTER_FROG = 123;
    public static final int DO_NOTHING = 124;

    static {
        // Runs once, when the class is loaded and before any instance inflates views. This lets
        // AppCompat resolve vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Filled by initComponents from getPackageVersion and passed to the HeaderInterceptor added to
     * the shared HttpClient. It is the empty string if the package lookup fails.
     */
    public static String PACKAGE_VERSION;
    public static String TAG = "UnityPlayerActivity";
    /**
     * Bundle key under which onSaveInstanceState stores the current init stage, and from which
     * onCreate restores it.
     */
    private static String APP_STATE = "APP_STATE";
    private Logger logging = Logger.forClass(UnityPlayerActivity.class);
    /**
     * Created in onCreate after the content view is set. extractAllAsset, the music-init methods
     * and the media fallbacks all depend on it.
     */
    GameAssetManager assetManager;
    protected UnityPlayer mUnityPlayer;
    private KaiErrorBroadCastReceiver mReceiver;
    private PowerManager powerMgr;
    private PowerSaveModeReceiver mPowerStateReceiver;
    /**
     * The builder and an empty dialog are created in onCreate so that the alert.isShowing() checks
     * in the error paths have a dialog to test. The retry dialogs later replace alert.
     */
    private AlertDialog.Builder builder = null;
    private AlertDialog alert = null;
    private ClockController kaiTimerSync;
    /**
     * The single permit is taken at the top of onCreate. The onResume timer thread and stopClock
     * each block on acquire until onUnityMusicLoaded releases a permit. Each of them returns the
     * permit once its call to the clock service is done.
     */
    private Semaphore sceneStartSemaphore = new Semaphore(1);
    private HudFragment myOverlayFragment;

    // flag to check if unity player is paused already or not
    private boolean isAlreadyUnityPause = false;
    /**
     * Wall-clock time of the last onBecameForeground. onBecameBackground pairs it with the current
     * time to log how long the app stayed in front.
     */
    private long startTime = 0;
    private UnityInitViewModel viewModel;
    private ImmersiveMode uiHelper;
    /**
     * Each mediator is observed by an empty observer, which keeps it active while the activity is
     * started. Adding the stage LiveData as a source therefore runs the attached observer on each
     * stage change, until that observer removes the source itself.
     */
    private MediatorLiveData<Object> pageForbiddenMediator;
    private Observer<UnityInitializationStage> pageForbiddenObserver;
    private LiveData<UnityInitializationStage> pageForbiddenSource;
    private Observer<UnityInitializationStage> timeUpObserver;
    private Observer<Object> emptyPageForbiddenObserver;

    /**
     * Minimum gap, in milliseconds, between two back-key presses that onKeyDown accepts.
     * lastTimeClicked holds the elapsedRealtime of the last accepted press.
     */
    int defaultInterval = 1000; //under 1 sec not allowed
    long lastTimeClicked = 0;
    private Handler handler;
    private MediatorLiveData<Object> timeUpMediator;
    private LegacyHeaderInterceptor timerStatusInterceptor;
    private FrameLayout unityPlayerContainer;

    /**
     * Counts Unity music-loaded callbacks. The count reaches 2 once both the background track and
     * the times-up track are loaded, and is then reset to 0 on the UI thread.
     */
    private int musicLoadedCallbackCount = 0;

    /**
     * Written through engagedInPlayingVideo: set true when a convo video is sent to Unity, and
     * false when playback ends, fails or the conversation is cleared.
     */
    private boolean wasEngagedInPlayingVideo = false;
    /**
     * Kept in a field so onPause can dismiss the rationale dialog if it is still on screen.
     */
    private AlertDialog permissionAlert;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper makes views inflated in this activity pass through the ViewPump
        // interceptors. The Calligraphy font interceptor is registered by ViewPump.init in
        // initComponents, which runs before setContentView.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The generated PermissionsDispatcher helper calls this once RECORD_AUDIO is granted.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void generateIdentifier() {

    }


    /**
     * The generated helper calls this when the user denies RECORD_AUDIO. It shows the same short
     * toast that onRequestPermissionsResult uses for a denial.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void generateIdentifierDenied() {
        ToastHelper.showShortToast(this, getString(R.string.permission_already_denied));
    }

    /**
     * Called when the user has chosen never to be asked again. The toast uses a separate message
     * from the plain denial.
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void generateIdentifierNeverAskAgain() {
        ToastHelper.showShortToast(this, getString(R.string.permission_never_ask));
    }


    /**
     * Shows the rationale text, with a single OK button that continues the pending request through
     * request.proceed(). There is no cancel button that calls request.cancel().
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void generateIdentifierRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    /**
     * With power-save mode on, Unity animations are disabled, which also shows a long warning
     * toast. Otherwise they are enabled. If powerMgr is null, the enable branch is taken.
     */
    private void checkPowerState() {

        if (powerMgr != null && powerMgr.isPowerSaveMode()) {
            disableUnityAllAnimations();

        } else {
            enableUnityAllAnimations();
        }
    }

    private void engagedInPlayingVideo(boolean playingVideo) {
        wasEngagedInPlayingVideo = playingVideo;
    }

    /**
     * Ensures a device id exists before the asset step finishes. When none is stored, the token
     * and session are cleared first, so a new UUID is never paired with leftover credentials. The
     * stage moves forward only when onAssetExtractionSuccess or onLookupFetchFailed is called
     * later. The asset-failure retry dialog calls this method again.
     */
    private void extractAllAsset() {
        logging.info("generate Identifier");

        NAuth mInstance = NAuth.getInstance();
        if (mInstance.getDeviceId() == null) {
            NAuth.getInstance().clearToken();
            AppPreferences.getInstance().clearSession();
            logging.info("previous Identifier null");
            mInstance.setDeviceId(new DeviceEnum().generateUUID(this));
        }


        assetManager.stopAssetService();
    }


    /**
     * Called from onCreate before super.onCreate. The order matters: PACKAGE_VERSION must be
     * computed before the HeaderInterceptor is built with it, HttpClient must be initialised
     * before interceptors are added, and AppPreferences must be initialised before saveUserAgent
     * reads or writes through it. powerMgr is also set here, and checkPowerState and
     * onBecameBackground rely on it.
     */
    private void initComponents() {
        powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        ClockController.getInstance().setContext(this);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/HelveticaNeue.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        PACKAGE_VERSION = getPackageVersion();
        TtsSpeaker.getInstance().init(this);
        ResourceLookup.getInstance().init(this);
        HttpClient.getInstance().init(this);
        HttpClient.getInstance().addInterceptor(new HeaderInterceptor(PACKAGE_VERSION));
        HttpClient.getInstance().addInterceptor(new SessionInterceptor(getApplication()));
        AppPreferences.getInstance().init(this);
        AppPreferences.getInstance().saveUserAgent();
        NAuth.getInstance().init(this);
        SoftKeyboardManager.getInstance().init(this);

    }

    /**
     * Records the foreground start time and asks the stats intent service to log an app-resume
     * event with that timestamp.
     */
    private void onBecameForeground() {
        logging.debug("APP_FG", "onForeground");
        startTime = System.currentTimeMillis();
        // make a call to app stats
        KaiUserStatIntentService.startLogAppResume(this, startTime);
    }


    private void showdisableAnimationWarning() {
        ToastHelper.showToastWithDuration(this, getString(R.string.error_animation_disabled), Toast.LENGTH_LONG);
    }

    /**
     * Clears the conversation's emotion state and hides the convo progress before telling Unity
     * there is no media. UnitySendMessage addresses the "AndroidNativeBridge" scene object by
     * method name, with a string argument; methods without an argument get "".
     */
    @Override
    public void ConvoNoMedia() {
        CorellaConversation.getInstance().clearEmotion();
        GameConvoScreen.getInstance().hideConvoProgress();
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoNoMedia", "");
    }

    /**
     * Shows progress and stops the listening animation before handing the URL to Unity.
     * stopFrogListening also restarts music when no conversation is active. The video flag is set
     * so that later playback-end or error callbacks can clear it.
     */
    @Override
    public void ConvoPlayVideo(String videoUrl) {
        GameConvoScreen.getInstance().showConvoProgress();
        logging.debug("UNITY_CONVO", "play video called :: " + videoUrl);
        stopFrogListening();
        engagedInPlayingVideo(true);
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoPlayVideo", videoUrl);
    }

    /**
     * Shows the convo progress indicator, then passes the image URL to Unity unchanged.
     */
    @Override
    public void ConvoShowImage(String imageUrl) {
        GameConvoScreen.getInstance().showConvoProgress();
        logging.debug("UNITY_CONVO", "show Image called :: " + imageUrl);
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoShowImage", imageUrl);
    }

    @Override
    public void ConvoStopVideo() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoStopVideo", "");
    }

    @Override
    public void HideRipple() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "HideRipple", "");
    }

    @Override
    public void InitChatBot(String msg) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "InitChatBot", msg);
    }

    @Override
    public void ResetChat() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ResetChat", "");
    }

    @Override
    public void SetChatLanguage(String languageCode) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetChatLanguage", languageCode);
    }

    @Override
    public void ShowRipple() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ShowRipple", "");
    }

    @Override
    public void VoiceInput(String message) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "VoiceInput", message);
    }

    @Override
    public void addContentToFavorite(String contentId) {

    }

    @Override
    public void backButtonPressed() {

    }

    /**
     * Marks the conversation inactive and clears the video flag. The resume and listening paths
     * check that same convo flag to decide whether to restart background music.
     */
    @Override
    public void clearConversationMode() {
        CorellaConversation.getInstance().setConvoActive(false);
        engagedInPlayingVideo(false);
    }

    /**
     * Each call shows the long "animations disabled" toast as well as telling Unity. This applies
     * to power-save changes, the low-battery broadcast and checkPowerState.
     */
    @Override
    public void disableUnityAllAnimations() {
        showdisableAnimationWarning();
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "DisableAllAnimations", "");
    }

    /**
     * Key events with ACTION_MULTIPLE go straight to Unity. All other key events take the normal
     * dispatch route, which reaches onKeyDown and onKeyUp below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Forward multiple-action key events to Unity
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Posted to the handler created on the main thread in onCreate, so callers on other threads
     * still show dialogs on the UI thread. If Android wants a rationale, the dialog is shown first
     * and the request is made from its OK button. The action becomes the request code that
     * onRequestPermissionsResult forwards to the HUD fragment.
     */
    @Override
    public void dispatchPermission(final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayerActivity.this,
                        Manifest.permission.RECORD_AUDIO)) {
                    permissionAlert = new AlertDialog.Builder(UnityPlayerActivity.this)
                            .setMessage(R.string.permission_rationale)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(UnityPlayerActivity.this,
                                            new String[]{
                                                    Manifest.permission.RECORD_AUDIO
                                            }, action);
                                }
                            })
                            .create();
                    permissionAlert.show();
                } else {
                    ActivityCompat.requestPermissions(UnityPlayerActivity.this,
                            new String[]{
                                    Manifest.permission.RECORD_AUDIO
                            }, action);
                }
            }
        });
    }

    @Override
    public void enableUnityAllAnimations() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "EnableAllAnimations", "");
    }

    /**
     * Detaches and re-adds the Unity player view in its container, then invalidates the HUD
     * container so the overlay is redrawn above the re-added player.
     */
    public void fixconvomdialoadissue() {
        unityPlayerContainer.removeAllViews();
        unityPlayerContainer.invalidate();
        unityPlayerContainer.addView(mUnityPlayer);
        findViewById(R.id.hudFragmentContainer).invalidate();
    }

    @Override
    public void frogTapped() {

    }

    /**
     * Exposes the view model's stage LiveData, the same LiveData the stage observer in onCreate
     * and both mediators use.
     */
    @Override
    public LiveData<UnityInitializationStage> getInitStatus() {
        return viewModel.getStageLiveData();
    }

    /**
     * Reads versionName for this package. If the package lookup throws, it logs the stack trace
     * and returns "".
     */
    public String getPackageVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo != null ? pInfo.versionName : "";
    }

    @Override
    public UnityPlayer getUnityPlayerView() {
        return mUnityPlayer;
    }

    /**
     * Sends the same Unity message as hideNightModeTemporarily: both fade everything out.
     * showBackground and hideNightMode both send the fade-in message.
     */
    @Override
    public void hideBackground() {

        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "FadeOutEveryThing", "");
    }

    @Override
    public void hideNightMode() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "FadeInEveryThing", "");
    }

    @Override
    public void hideNightModeTemporarily() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "FadeOutEveryThing", "");
    }

    /**
     * Relies on myOverlayFragment, which onCreate sets either as a new HudFragment or, after a
     * restore, by looking it up by tag.
     */
    @Override
    public void hideSplash() {
        myOverlayFragment.hideSplashScreen();
    }

    /**
     * Builds a '#'-separated Unity argument: a leading 0, the full path, and a trailing 1. For
     * example, a tunes dir of "/t/" and a url of "a.mp3" give "0#/t/a.mp3#1".
     * initializeTimesUpMusic differs only in the leading 1. Each loaded track later arrives as one
     * onUnityMusicLoaded call.
     */
    @Override
    public void initializeBackgroundMusic(String url) {
        String uri = assetManager.getTunesDir() + url;
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "InitializeMusic", "0#" + uri + "#1");
    }

    @Override
    public void initializeTimesUpMusic(String url) {
        String uri = assetManager.getTunesDir() + url;
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "InitializeMusic", "1#" + uri + "#1");
    }

    @Override
    public void lessonBackgroundLoaded(boolean loaded) {

    }

    @Override
    public void lessonCompleted(String lessonId) {

    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON to the window. unlockScreenOff clears it, and onPause calls
     * unlockScreenOff.
     */
    public void lockScreenOff() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void miniGameLoaded() {

    }

    @Override
    public void miniGameUnLoaded(String miniGameUrl) {

    }

    /**
     * Otto delivers this only while the activity is registered on the bus, between onResume and
     * onPause. Events whose creation stamp differs from the current sequence counter are dropped
     * as stale. For example, with the counter at 5, an event stamped 4 is ignored and one stamped
     * 5 plays.
     */
    @Subscribe
    public void onAnimationEvent(final SessionInfo sessionInfo) {
        if (SequenceCounter.getCurrent() == sessionInfo.getCreatedAt()) {
            playAsset(sessionInfo.getSessionId());
        }
    }

    /**
     * Hides the listening indicator. It returns the convo screen from content unless the clock's
     * timer has already ended, in which case the screen is left as it is.
     */
    @Override
    public void onAssetDownloadFailed() {
        GameConvoScreen.getInstance().hideListeningIndicator();
        if (!ClockController.getInstance().isTimerEnded()) {
            GameConvoScreen.getInstance().returnFromContent();
        }
    }

    @Override
    public void onAssetExtractionSuccess() {
        viewModel.onAssetInitialized();
    }

    /**
     * Back handling is ordered. First the HUD's speech back is given a chance to consume it.
     * Presses during a navigation transition are ignored. A dialog or special screen finishes the
     * activity at once, without pausing Unity. Next, the navigation stack may consume the press.
     * Otherwise Unity is paused, unless lock-task mode is on, and the activity finishes. An
     * exception is only logged, leaving the activity open.
     */
    @Override
    public void onBackPressed() {
        if (myOverlayFragment.handleSpeechBack()) return;
        try {
            if (NavigationWrapper.getInstance().isTransitioning()) return;
            logging.debug("PARENT", "isLoginVisible " + NavigationWrapper.getInstance().isDialogShowing());
            logging.debug("PARENT", "isConsentVisible " + NavigationWrapper.getInstance().isInSpecialScreen());
            if (NavigationWrapper.getInstance().isDialogShowing() || NavigationWrapper.getInstance().isInSpecialScreen()) {
                finish();
                return;
            }
            if (NavigationWrapper.getInstance().handleBackPress()) {
                return;
            }
            if(!LockTaskManager.getInstance().isLocked()) {
                mUnityPlayer.pause();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The logged reason is "Suspend" when the screen is still interactive, meaning the user left
     * the app, and "Lock" when it is not. The duration runs from startTime to now.
     */
    public void onBecameBackground() {
        logging.debug("APP_FG", "onBackGround");
        long endTime = System.currentTimeMillis();
        String reason = powerMgr.isInteractive() ? "Suspend" : "Lock";
        KaiUserStatIntentService.startLogAppStateDuration(this, startTime, endTime, reason);
    }

    /**
     * Maps the broadcast error code to an ErrorResponse. If that mapping throws, the exception
     * itself is mapped instead, so er is always assigned before it is used.
     */
    @Override
    public void onBroadCastErrorReceived(int errorCode, String url) {
        logging.debug("UNITY_INIT", " " + errorCode + " url " + url);
        ErrorResponse er;
        try {
            er = ErrorCodes.getErrorResponse(errorCode);
        } catch (Exception ex) {
            er = ErrorCodes.getErrorResponse(ex);
        }

        // On page-forbidden, any active conversation is shut down, auth and profile are cleared,
        // music returns to the background track, and Unity is resumed. The welcome flow is then
        // shown.
        if (er.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
            //errorcode scenario
            // stop convo if in convo state
            // reset authentication values and move to welcome activity
            if (CorellaConversation.getInstance().isConvoActive()) {
                GameConvoScreen.getInstance().stopRecognition(false);
                stopFrogListening();
                stopFrogTalking();
                MusicPlayer.getInstance().play();
                CorellaConversation.getInstance().reset();
                CorellaConversation.getInstance().setConvoActive(false);
                engagedInPlayingVideo(false);
            }
            NAuth.getInstance().clearToken();
            AppPreferences.getInstance().clearSession();
            AppPreferences.getInstance().setCurrentProfile(null);
            stopFrogListening();
            GameConvoScreen.getInstance().clearPendingFlag();
            GameConvoScreen.getInstance().getTimeUpText().setVisibility(View.GONE);
            if (MusicPlayer.getInstance().getMusicType() != MusicPlayer.MusicType.Background) {
                MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
                MusicPlayer.getInstance().play();
            }
            if (alert.isShowing()) {
                alert.dismiss();
            }

            // set unityplayer to be resume;
            setOnUnityPlayerResume();
            // stop froggy from speaking if it is in talking state
            stopFrogTalking();
            TtsSpeaker.getInstance().stop();
            GameConvoScreen.getInstance().stopRecognition(false);
            GameConvoScreen.getInstance().hideDuringVideo();
            NavigationWrapper.getInstance().showWelcomeFlow();
            try {
                // Once the stage reaches INITIALIZATION_COMPLETE, pageForbiddenObserver calls
                // onShow and removes itself. If the stage is already complete, the active mediator
                // delivers it at once. Re-adding the same source with a different observer makes
                // MediatorLiveData throw, and the catch logs that.
                pageForbiddenMediator.addSource(pageForbiddenSource, pageForbiddenObserver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        } else {
            // Any other error turns the clock tracker off. A code-0 failure on the profile-list
            // URL offers a retry dialog. Every other error shows a long toast, with text looked up
            // by the error code's name.
            ClockController.getInstance().setTrackerOn(false);
            logging.debug("BROADCAST_ERROR", "errorcode:: " + errorCode + " url:: " + (!url.isEmpty() ? url : "null"));
            // let error code and url decide what to do next
            if (errorCode == 0 && !url.isEmpty() && url.contains("/api/restricted/profile/list")) {
                // catch the fetching error on profile list and offer a retry
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(ResourceLookup.getInstance().getStringByName("error_profile_fetching"))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                GameConvoScreen.getInstance().showAnimationOverlay();
                                KaiUserStatIntentService.startFetchProfiles(getApplicationContext());
                                dialog.dismiss();
                            }
                        });
                GameConvoScreen.getInstance().clearPendingFlag();
                // The retry dialog replaces alert only if no other alert is visible and a token
                // exists. Without a token, the error is dropped with no toast.
                if (!alert.isShowing() && NAuth.getInstance().isTokenAvailable()) {
                    alert = builder.create();
                    alert.show();
                }
            } else {
                ToastHelper.showToastWithDuration(this, ResourceLookup.getInstance().getStringByName(er.errorCode), Toast.LENGTH_LONG);
            }

        }
    }

    @Override
    public void onChatError(String error) {

    }

    /**
     * Forwards the new configuration to Unity first, and logs any exception without rethrowing.
     * The orientation is then only logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            mUnityPlayer.configurationChanged(newConfig);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                logging.debug("ORIENTATION", "landscape");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                logging.debug("ORIENTATION", "portrait");
                break;
        }

    }

    @Override
    public void onConvoImageClicked(String prompt) {

    }

    /**
     * The semaphore permit is taken before anything else, so the onResume timer thread, which
     * starts later in the lifecycle, has to wait for onUnityMusicLoaded. requestWindowFeature must
     * come before setContentView. The Unity player is created before the layout so it can be added
     * to its container right after inflation.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        try {
            sceneStartSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler = new Handler();
        initComponents();

        kaiTimerSync = ClockController.getInstance();

        LockTaskManager.getInstance().setActivity(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        viewModel = ViewModelProviders.of(this).get(UnityInitViewModel.class);

        FirebaseApp.initializeApp(this);
        AssetAvailableBroadcastReceiver.register(this, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        mUnityPlayer = new UnityPlayer(this);
        // The "hide_status_bar" Unity setting defaults to true, so fullscreen is applied unless
        // Unity's settings turn it off.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_unityplayer);
        unityPlayerContainer = findViewById(R.id.unityPlayerContainer);
        unityPlayerContainer.addView(mUnityPlayer);

        assetManager = new GameAssetManager(this);

        // On a fresh start, the HUD fragment is created and tagged. On a restore, the fragment
        // manager already holds it, so it is found by that tag, and the saved init stage is put
        // back into the view model.
        if (bundle == null) {
            logging.debug("UNITY_TEST", "savedinstance null");
            myOverlayFragment = new HudFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.hudFragmentContainer, myOverlayFragment, "hud_fragment_tag").commit();
        } else {
            logging.debug("UNITY_TEST", "savedinstance not null");
            viewModel.setStage((UnityInitializationStage) bundle.getSerializable(APP_STATE));
            myOverlayFragment = (HudFragment) getSupportFragmentManager().findFragmentByTag("hud_fragment_tag");
        }

        mUnityPlayer.requestFocus();
        mReceiver = new KaiErrorBroadCastReceiver();
        mReceiver.register(this);
        builder = new AlertDialog.Builder(this);
        alert = builder.create();

        mPowerStateReceiver = new PowerSaveModeReceiver();
        mPowerStateReceiver.register(this);

        // ImmersiveMode manages the system-UI hiding. onShow and onVisibilityChanged later call
        // enableImmersive on it.
        uiHelper = new ImmersiveMode(this, 3, 2);
        KeyboardVisibilityEvent.setEventListener(this, this);

        // Drives the startup chain. LiveData also redelivers the latest stage when the activity
        // becomes active, so a restored stage re-runs its branch. For example, a restored
        // INITIALIZATION_COMPLETE just hides the splash.
        viewModel.getStageLiveData().observe(this, new Observer<UnityInitializationStage>() {
            @Override
            public void onChanged(@Nullable UnityInitializationStage initializationStage) {
                if (initializationStage != null) {
                    switch (initializationStage) {
                        // First stage, set by onUnitySceneStart. The power-save state is applied
                        // before asset setup begins.
                        case SCENE_INITIALIZED:
                            logging.debug("INIT STATUS OBSERVER", "Scene Initialized");
                            checkPowerState();
                            extractAllAsset();
                            break;

                        case ASSET_INITIALIZED:
                            logging.debug("INIT STATUS OBSERVER", "Asset Initialized");
                            GameConvoScreen.getInstance().showAnimationOverlay();
                            viewModel.loadProfileTask();
                            break;

                        // The cancel button runs the full onBackPressed path, and retry calls
                        // extractAllAsset again. This dialog replaces alert even if another one is
                        // showing.
                        case ASSET_INITIALIZATION_FAILURE:
                            logging.debug("INIT STATUS OBSERVER", "Asset "
                                    + "Initialization Failure");
                            AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);
                            builder.setMessage(getString(R.string.lookup_fetch_error))
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            onBackPressed();
                                        }
                                    }).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    extractAllAsset();
                                }
                            });
                            alert = builder.create();
                            alert.show();
                            break;

                        case PROFILE_INITIALIZED:
                            logging.debug("INIT STATUS OBSERVER", "Profile "
                                    + "Initialized");
                            viewModel.onGameInitialized();
                            GameConvoScreen.getInstance().clearPendingFlag();
                            break;

                        // Retry goes back to the scene stage, so power check, asset setup and the
                        // profile load all run again. The dialog is only shown when no other alert
                        // is visible.
                        case PROFILE_INITIALIZATION_FAILURE:
                            logging.debug("INIT STATUS OBSERVER", "Profile "
                                    + "Initialization Failure");
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(UnityPlayerActivity.this);
                            builder1.setMessage(ResourceLookup.getInstance().getStringByName("error_profile_fetching"))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            GameConvoScreen.getInstance().showAnimationOverlay();
                                            viewModel.onSceneInitialized();
                                            dialog.dismiss();
                                        }
                                    });
                            GameConvoScreen.getInstance().clearPendingFlag();
                            if (!alert.isShowing()) {
                                alert = builder1.create();
                                alert.show();
                            }
                            break;

                        case GAME_INITIALIZED:
                            logging.debug("INIT STATUS OBSERVER", "Game Initialized");
                            onGameStart();
                            break;

                        // Reached after both tracks report loaded. Here onShow takes its
                        // not-yet-complete branch, which calls onInitializationComplete, whose
                        // stage change later lands in the case below.
                        case MUSIC_INITIALIZED:
                            logging.debug("INIT STATUS OBSERVER", "Music Initialized");
                            onShow();
                            break;
                        case INITIALIZATION_COMPLETE:
                            logging.debug("INIT STATUS OBSERVER", "Initialization completed !!");
                            // dismiss background here
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideSplash();
                                }
                            });
                            break;
                    }
                }
            }
        });

        pageForbiddenMediator = new MediatorLiveData<>();

        pageForbiddenSource = viewModel.getStageLiveData();

        // Attached only by the page-forbidden error path. When the stage is complete, onShow takes
        // its complete branch and this observer detaches its source, so it acts once per
        // attachment.
        pageForbiddenObserver = new Observer<UnityInitializationStage>() {
            @Override
            public void onChanged(@Nullable UnityInitializationStage unityInitializationStage) {
                logging.debug("INIT STATUS OBSERVER", "live data merger triggered with status " + unityInitializationStage);
                if (unityInitializationStage != null && unityInitializationStage == UnityInitializationStage.INITIALIZATION_COMPLETE) {
                    logging.debug("INIT STATUS OBSERVER", "live data conditation satisfied");
                    onShow();
                    pageForbiddenMediator.removeSource(pageForbiddenSource);
                }
            }
        };
        // Does nothing. It exists to keep both mediators active while the activity is started, so
        // their added sources are observed.
        emptyPageForbiddenObserver = new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                logging.debug("INIT STATUS OBSERVER", "empty observer triggered");

            }
        };
        pageForbiddenMediator.observe(this, emptyPageForbiddenObserver);

        timeUpMediator = new MediatorLiveData<>();

        // Attached by showTimeupWithCheck. Once initialization is complete, it ends any
        // conversation, returns navigation to the root, hides the HUD background and posts the
        // time-up event, then detaches itself.
        timeUpObserver = new Observer<UnityInitializationStage>() {
            @Override
            public void onChanged(@Nullable UnityInitializationStage unityInitializationStage) {
                logging.debug("INIT STATUS OBSERVER", "live data merger triggered");
                if (unityInitializationStage != null && unityInitializationStage == UnityInitializationStage.INITIALIZATION_COMPLETE) {
                    // hide convo container and navigate to fab and show times up container with all the texts
                    // reset covno and show fab container
                    CorellaConversation.getInstance().setConvoActive(false);
                    engagedInPlayingVideo(false);
                    logging.debug("INIT STATUS OBSERVER", "live data conditation satisfied show timeup");
                    GameConvoScreen.getInstance().clearPendingFlag();
                    NavigationWrapper.getInstance().popToRoot();
                    myOverlayFragment.hideBackground2();
                    GameConvoScreen.getInstance().postTimeUpEvent();
                    timeUpMediator.removeSource(pageForbiddenSource);
                }
            }
        };
        timeUpMediator.observe(this, emptyPageForbiddenObserver);

        CorellaConversation.getInstance().setContext(this);
    }

    /**
     * Synchronized on the activity, so concurrent calls run one after another. When the stage is
     * already complete, it enables immersive mode, broadcasts UnityLoadedEvent and hides the
     * splash. Otherwise it posts speech-recognizer and HUD resume setup to the UI thread. Both
     * branches end by calling onInitializationComplete on the view model.
     */
    public void onShow() {
        synchronized (this) {
            if (viewModel.getStage() == UnityInitializationStage.INITIALIZATION_COMPLETE) {
                uiHelper.enableImmersive();
                GameConvoScreen.getInstance().clearPendingFlag();
                BusProvider.getInstance().postToUIThread(new UnityLoadedEvent());
                hideSplash();
                viewModel.onInitializationComplete();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameConvoScreen.getInstance().clearPendingFlag();
                        GameConvoScreen.getInstance().initSpeechRecognizer(false);
                        pageForbiddenMediator.removeSource(pageForbiddenSource);
                        myOverlayFragment.initOnResume();
                        viewModel.onInitializationComplete();
                    }
                });

            }
        }
    }

    /**
     * Tears down what onCreate and initComponents set up: TTS, the stats error receiver, the Unity
     * player, the asset receiver and the power receiver. The error receiver mReceiver is handled
     * separately, in onPause.
     */
    @Override
    protected void onDestroy() {
        TtsSpeaker.getInstance().shutdown();
        KaiUserStatIntentService.startClearErrorReceiver(this);
        mUnityPlayer.quit();
        AssetAvailableBroadcastReceiver.unregister(this);
        unregisterReceiver(mPowerStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onGamePaused() {
    }

    /**
     * Pauses Unity before finishing, the same pair of steps the default back path uses.
     */
    @Override
    public void onGameQuit() {
        mUnityPlayer.pause();
        finish();
    }

    @Override
    public void onGameResumed() {
    }

    /**
     * initMusic runs on a new background thread, so the stage observer on the main thread returns
     * at once.
     */
    @Override
    public void onGameStart() {
        logging.debug("UNITY_INIT", "onGameStart");
        new Thread(new Runnable() {
            @Override
            public void run() {
                logging.debug("UNITY_CALLBACK", "init music player");
                MusicPlayer.getInstance().initMusic();
            }
        }).start();
    }

    @Override
    public void onGenerateImage(String prompt) {

    }

    /**
     * Generic motion events, such as joystick or mouse input, are handed to Unity instead of the
     * activity's own handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onHomePressed() {

    }


    @Override
    public void onImageGenerated(String url) {

    }

    @Override
    public void onImageGenerationError(String error) {

    }

    /**
     * Posted to the main-thread handler. The happy reaction is shown only if a conversation is
     * still active when the runnable runs.
     */
    @Override
    public void onImageLoaded(byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (CorellaConversation.getInstance().isConvoActive()) {
                    CorellaConversation.getInstance().showHappyReaction();
                }
            }
        });

    }

    /**
     * Back presses are debounced with elapsedRealtime, which wall-clock changes do not affect. For
     * example, a press at 5000 ms is accepted, one at 5600 ms is consumed and dropped (600 <
     * 1000), and one at 6100 ms is accepted. Accepted presses go through onBackPressed. All other
     * keys are injected into Unity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        new StringBuilder().append("back button pressed ").append(keyCode);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            new StringBuilder().append("back button pressed ").append(keyCode);

            if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
                return true;
            }
            lastTimeClicked = SystemClock.elapsedRealtime();
            onBackPressed();
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onLessonPanelClosed() {

    }

    @Override
    public void onLessonPanelOpened() {

    }

    /**
     * Moves the stage to asset-initialization failure, which the stage observer answers with the
     * retry/cancel dialog.
     */
    @Override
    public void onLookupFetchFailed() {
        viewModel.onAssetInitializationFailed();
    }

    /**
     * A low-battery broadcast disables Unity animations, which also shows the warning toast.
     * onOkayBatteryState re-enables them.
     */
    @Override
    public void onLowBatteryState(Intent intent) {
        logging.debug("UNITY_TEST", "onLow Battery state.");
        disableUnityAllAnimations();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logging.debug("UNITY_TEST", "onLow memory");
    }

    /**
     * Hides convo progress. If the conversation has audio, it falls back to fetching a "happy"
     * animation for that audio.
     */
    @Override
    public void onMediaDownloadErrorOccurred() {
        logging.debug("UNITY_CONVO", "media loading error occured :: ");
        GameConvoScreen.getInstance().hideConvoProgress();
        if (CorellaConversation.getInstance().getAudio() != null)
            assetManager.fetchAnimation(CorellaConversation.getInstance().getAudio(), "happy");
    }

    @Override
    public void onMenuSelected(String menuItem) {

    }

    @Override
    public void onMiniGameError(String error) {

    }

    @Subscribe
    public void onNewFavoriteAddedEvent(FavoriteAddedEvent data){
        throw null;
    }

    @Override
    public void onOkayBatteryState(Intent intent) {
        logging.debug("UNITY_TEST", "onOkay Battery state.");
        enableUnityAllAnimations();
    }

    /**
     * Undoes onResume: screen-on flag, speech, music, Unity, the error receiver and the event bus.
     * An active conversation's timer is paused. The clock service is stopped on a thread after a
     * 300 ms sleep, without waiting for the semaphore.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unlockScreenOff();
        TtsSpeaker.getInstance().stop();
        onBecameBackground();
        MusicPlayer.getInstance().stop();
        mUnityPlayer.pause();
        unregisterReceiver(mReceiver);
        // if convo is in pause state then pause all timers
        if (CorellaConversation.getInstance().isConvoActive()) {
            logging.debug("ONPAUSEBASE", "onPause From Unity activity. ");
            CorellaConversation.getInstance().pauseTimer();
        }
        GameConvoScreen.getInstance().clearSentTextIf(TAG);
        BusProvider.getInstance().unregister(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                logging.debug("EVENTCALLBACK", "stopClock from activity");
                kaiTimerSync.stopTimerService();
            }
        }).start();
        // A visible permission rationale is dismissed so it does not remain over the paused
        // activity.
        if (permissionAlert != null && permissionAlert.isShowing())
            permissionAlert.dismiss();
    }


    /**
     * Both branches go through runOnUiThread, which runs at once on the main thread and posts
     * otherwise. With a conversation active, it ends the convo. Without one, the user is prompted
     * to say that again and the video flag is cleared.
     */
    @Override
    public void onPlaybackEnd() {
        if (CorellaConversation.getInstance().isConvoActive()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CorellaConversation.getInstance().handleConvoEnd();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logging.info("was engaged in convo " + CorellaConversation.getInstance().isConvoActive());
                    logging.info("was engaged in time up state " + ClockController.getInstance().isTimerEnded());
                    GameConvoScreen.getInstance().showSayThatAgain();
                    engagedInPlayingVideo(false);

                }
            });
        }
    }

    /**
     * Uses the same decision as checkPowerState, read again from PowerManager on each power
     * broadcast.
     */
    @Override
    public void onPowerStateChange(Intent intent) {
        logging.debug("UNITY_TEST", "onPowerStateChanged.");
        if (powerMgr != null && powerMgr.isPowerSaveMode()) {
            logging.debug("UNITY_TEST", "disable unity animation");
            disableUnityAllAnimations();

        } else {
            logging.debug("UNITY_TEST", "enable unity animation");
            enableUnityAllAnimations();
        }

    }

    @Override
    public void onProcessManualInput(String manualInputText) {

    }

    /**
     * A successful profile-list result clears the convo screen's pending flag. A failed result
     * does nothing here.
     */
    @Subscribe
    public void onProfileListEvent(ProfileListResult profileListResult) {
        if (profileListResult.isSuccess()) {
            logging.debug("UNITY_PROFILE_EVENT", "hide animation overlay.");
            GameConvoScreen.getInstance().clearPendingFlag();

        }
    }

    /**
     * Only RECORD_AUDIO is ever requested, so only the first result is checked. An empty result
     * array, such as an interrupted request, counts as a denial. On a grant, the request code goes
     * to the HUD fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastHelper.showShortToast(this, getString(R.string.permission_already_denied));
            return;
        }
        if (myOverlayFragment != null) {
            myOverlayFragment.scheduleCommand(requestCode);
        }
    }

    /**
     * Music restarts only outside a conversation. Unity resumes, and the bus and the error
     * receiver are registered to match their removal in onPause. The power receiver listens for
     * battery low/okay, power-connected and power-save-mode changes. Any exception from
     * registering it is logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!CorellaConversation.getInstance().isConvoActive())
            MusicPlayer.getInstance().play();
        mUnityPlayer.resume();
        GameConvoScreen.getInstance().setLastSentText(TAG);
        BusProvider.getInstance().register(this);

        onBecameForeground();
        logging.debug("UNITY_INIT", "onResume");
        GameConvoScreen.getInstance().clearPendingFlag();
        registerReceiver(mReceiver, new IntentFilter("com.belvilio.kai.receiver"));

        // register power saver states
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        try {
            registerReceiver(mPowerStateReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // register timer below
        new Thread(new Runnable() {
            public void run() {
                try {
                    logging.debug("START_CLOCK", "from unityplayeractivity resume");
                    sceneStartSemaphore.acquire();
                    kaiTimerSync.startTimerService();
                    sceneStartSemaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    sceneStartSemaphore.release();
                }
            }
        }).start();
    }

    /**
     * Saves the current stage so onCreate can restore it. The value is null if no stage has been
     * set yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            // save the state here
            outState.putSerializable(APP_STATE, viewModel.getStageLiveData().getValue());
        }
    }

    @Override
    public void onSearchVideo(String searchKey) {

    }

    /**
     * When the activity comes back into view with a conversation still active, the character stops
     * talking and the convo screen returns from content.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (CorellaConversation.getInstance().isConvoActive()) {
            logging.debug("ONPAUSEBASE", "onPause From Unity activity. ");
            stopFrogTalking();
            GameConvoScreen.getInstance().returnFromContent();
        }
    }

    @Override
    public void onTapToTalkPressed() {

    }

    @Override
    public void onTextToSpeech(String text) {
        new StringBuilder().append("onTextToSpeech: ").append(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Unity calls this once per initialized track. Each call releases a semaphore permit. For
     * example, the first call leaves the count at 1 and does nothing more. The second brings it to
     * 2 and posts the rest to the UI thread: the music stage is set, the count is reset, and the
     * times-up or background track is chosen from the timer state and played.
     */
    @Override
    public void onUnityMusicLoaded() {
        logging.debug("INIT STATUS OBSERVER", "onUnityMusicLoaded");
        // unity calls back once for each initialized music, proceed after both
        // release the lock here and proceed
        sceneStartSemaphore.release();
        musicLoadedCallbackCount += 1;
        if (musicLoadedCallbackCount == 2) {
            logging.debug("INIT STATUS OBSERVER", "all music initialzed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewModel.onMusicInitialized();
                    musicLoadedCallbackCount = 0;
                    if (ClockController.getInstance().isTimerEnded()) {
                        MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.TimesUp);
                    } else {
                        MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
                    }
                    MusicPlayer.getInstance().play();
                }
            });
        }
    }

    /**
     * Entry point of the startup chain. The scene stage is set on the UI thread, and the stage
     * observer then starts the power check and asset setup.
     */
    @Override
    public void onUnitySceneStart() {
        logging.debug("UNITY_INIT", "onUnitySceneStart");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewModel.onSceneInitialized();
            }
        });
    }

    /**
     * Clears the progress and the video flag, then runs the shared playback-end handling.
     */
    @Override
    public void onVideoPlaybackEnd() {
        GameConvoScreen.getInstance().hideConvoProgress();
        logging.debug("UNITY_CONVO", "onVideoPlaybackEnd :: ");
        engagedInPlayingVideo(false);
        onPlaybackEnd();
    }

    @Override
    public void onVideoPlaybackErrorOccurred() {
        logging.debug("UNITY_CONVO", "video playback error occured :: ");
        engagedInPlayingVideo(false);
    }

    /**
     * Once Unity starts the video, the emotion is cleared, progress is hidden and listening stops.
     * A "happy" animation is fetched for the current convo audio, if there is any.
     */
    @Override
    public void onVideoPlaybackStarted() {
        CorellaConversation.getInstance().clearEmotion();
        GameConvoScreen.getInstance().hideConvoProgress();
        logging.debug("UNITY_CONVO", "onVideoPlaybackStarted :: ");
        stopFrogListening();
        if (CorellaConversation.getInstance().getAudio() != null)
            assetManager.fetchAnimation(CorellaConversation.getInstance().getAudio(), "happy");
    }


    /**
     * Re-enables immersive mode when the soft keyboard is hidden. Nothing happens when it becomes
     * visible.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            uiHelper.enableImmersive();
        }
    }


    /**
     * Unity is told about focus changes so it can pause or resume its rendering and input as focus
     * moves.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onZoomInComplete() {

    }

    @Override
    public void openAiChatView() {

    }

    @Override
    public void openLessonContent(String url) {

    }


    /**
     * A null recognizer drops the request without logging. The session id becomes the argument of
     * Unity's DynamicTalk call.
     */
    @Override
    public void playAsset(String sessionId) {
        MediaPlayback mediaPlayback = GameConvoScreen.getInstance().getSpeechRecognizer();
        // The talk animation is sent only while a recognizer exists and is not listening,
        // so speech is not overlapped.
        if (mediaPlayback != null && !mediaPlayback.isListening()) {
            logging.info("Animation Id " + sessionId);
            GameConvoScreen.getInstance().hideListeningIndicator();
            UnityPlayer.UnitySendMessage("AndroidNativeBridge", "DynamicTalk", sessionId);

        }
    }

    @Override
    public void playMusic() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "PlayMusic", "");
    }

    @Override
    public void setMusicType(String musicType) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetMusicType", musicType);
    }

    /**
     * Pauses Unity and sets the flag that setOnUnityPlayerResume checks. Unless the menu is
     * visible, Unity's child views are hidden as well.
     */
    @Override
    public void setOnUnityPlayerPause() {
        isAlreadyUnityPause = true;
        logging.debug("UNITYPLAYER", "onUnityPause");
        mUnityPlayer.pause();
        if (!NavigationWrapper.getInstance().isMenuVisible()) {
            for (int i = 0; i < mUnityPlayer.getChildCount(); i++) {
                mUnityPlayer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only once setOnUnityPlayerPause has run at least once. A failure while unhiding child
     * views is logged, and Unity is still resumed.
     */
    @Override
    public void setOnUnityPlayerResume() {
        logging.debug("UNITYPLAYER", "onUnityResume executed");
        if (isAlreadyUnityPause) {
            logging.debug("UNITYPLAYER", "onUnityResume");
            try {
                for (int i = 0; i < mUnityPlayer.getChildCount(); i++) {
                    mUnityPlayer.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                logging.debug("UNITY_TEST", ex.getMessage() + " " + ex.toString());
            }
            mUnityPlayer.resume();
        }
    }


    /**
     * Pauses and resumes Unity directly, without touching child visibility or isAlreadyUnityPause.
     */
    @Override
    public void setUnityStatePause() {
        mUnityPlayer.pause();
    }

    @Override
    public void setUnityStateResume() {
        mUnityPlayer.resume();
    }

    @Override
    public void showBackground() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "FadeInEveryThing", "");
    }

    @Override
    public void showCross(boolean show) {

    }

    @Override
    public void showGreetingsFrog() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ShowGreetings", "");
    }

    @Override
    public void showNightMode() {
        logging.debug("TIMEUP", "showNightMode");
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "EnableNightMode", "");
    }

    /**
     * addSource has to be called on the main thread, so it is posted there. The time-up screen
     * then appears only once initialization is complete, or at once if it already is. A failure to
     * add the source is only logged.
     */
    @Override
    public void showTimeupWithCheck() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    timeUpMediator.addSource(pageForbiddenSource, timeUpObserver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void speak(String textToSpeak) {

    }

    /**
     * Starts the clock service on a new thread without taking the semaphore, so it does not wait
     * for Unity's music callbacks.
     */
    @Override
    public void startClock() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    logging.debug("START_CLOCK", "from unityplayeractivity resume");
                    kaiTimerSync.startTimerService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Talking is stopped first so the listening animation does not overlap a talk animation.
     */
    @Override
    public void startFrogListening() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopTalking", "");
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "OnListening", "");
    }

    @Override
    public void startTalkingAnimation() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StartTalkingAnimation", "");
    }

    /**
     * Unlike startClock, this waits for the semaphore permit, so before Unity's first music
     * callback it blocks until that callback releases one. The permit is returned afterwards, even
     * on interruption.
     */
    @Override
    public void stopClock() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    logging.debug("START_CLOCK", "from unityplayeractivity resume");
                    sceneStartSemaphore.acquire();
                    kaiTimerSync.stopTimerService();
                    sceneStartSemaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    sceneStartSemaphore.release();
                }
            }
        }).start();

    }

    /**
     * Restarts music unless a conversation is active, then ends Unity's listening animation. The
     * convo and video paths call this before playing media.
     */
    @Override
    public void stopFrogListening() {
        if (!CorellaConversation.getInstance().isConvoActive())
            MusicPlayer.getInstance().play();
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopListening", "");
    }

    @Override
    public void stopFrogTalking() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopTalking", "");
    }

    @Override
    public void stopMusic() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopMusic", "");
    }

    @Override
    public void stopTalkingAnimation() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopTalkingAnimation", "");
    }

    /**
     * Clears FLAG_KEEP_SCREEN_ON set by lockScreenOff. onPause calls it so the screen can turn off
     * while the activity is in the background.
     */
    public void unlockScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void zoomIn() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ZoomIn", "");
    }

    @Override
    public void zoomOut() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ZoomOut", "");
    }
}
