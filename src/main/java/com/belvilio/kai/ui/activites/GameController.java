/*
 * Hosts a Unity player as the activity's content and drives the scene by sending named messages
 * through UnityPlayer.UnitySendMessage, while passing input, intents, memory warnings and
 * lifecycle changes to the player. The player is built in onCreateContent, and most methods use it
 * without a null check, so they must not run before then. A paused flag in diComponent's
 * preferences is shared between pauseSession, resumeSession, onPause and onStop, so a session that
 * was paused on purpose is not paused again by the lifecycle. Scene start events from Unity fan
 * out to registered SceneStartListener instances.
 */
package com.belvilio.kai.ui.activites;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.lifecycle.LiveData;

import app.locktask.LockTaskManager;
import app.ui2.InflatingActivity;

import com.belvilio.kai.game.GameInteractor;
import com.belvilio.kai.game.UnityInitializationStage;
import com.belvilio.kai.ui.utils.MyUnityPlayer;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract, so only subclasses are instantiated; many interface callbacks are empty here
 * and can be overridden, along with normalizeUnityArg.
 */
public abstract class GameController extends InflatingActivity implements IUnityPlayerLifecycleEvents, GameInteractor {

    /**
     * Null until onCreateContent runs. Only pauseSession, resumeSession and the IfAttached methods
     * check for null; every other use assumes the content has been created.
     */
    protected MyUnityPlayer unityPlayer;

    /**
     * Read only by onBackPressed, to decide whether back may send the task to the background.
     */
    private LockTaskManager backHandler;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The normalized value is written back into the activity's intent before the player is
        // constructed, so anything that reads the intent from here on sees the normalized extra.
        String unityArg = normalizeUnityArg(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", unityArg);
        this.unityPlayer = new MyUnityPlayer(this);
        setContentView(unityPlayer);
        // Focus goes to the player view so that it receives key input.
        unityPlayer.requestFocus();
        backHandler = new LockTaskManager(this);
    }

    /**
     * Hook for subclasses. The base version returns the extra unchanged, which is null when the
     * intent has no "unity" extra.
     */
    protected String normalizeUnityArg(String unity) {
        return unity;
    }

    /**
     * Notified in insertion order by onUnitySceneStart. Duplicates are kept, so a listener added
     * twice is called twice, and null entries are skipped at dispatch.
     */
    private List<SceneStartListener> sceneStartListeners = new ArrayList<>();


    /**
     * Pauses only once per session: while the preferences flag is set, further calls do nothing
     * until resumeSession clears it. The PauseGame message is sent first, then the flag is set,
     * then the player itself is paused.
     */
    public void pauseSession() {
        if (unityPlayer != null) {
            if (!diComponent.getPreferences().isPaused()) {
                pauseGame();
                diComponent.getPreferences().setPaused(true);
                unityPlayer.pause();
            }
        }
    }

    /**
     * No flag check here, so this resumes even when not paused. It runs the pause steps in
     * reverse: clear the flag, resume the player, report window focus gained, then send
     * ResumeGame.
     */
    public void resumeSession() {
        if (unityPlayer != null) {
            diComponent.getPreferences().setPaused(false);
            unityPlayer.resume();
            unityPlayer.windowFocusChanged(true);
            resumeGame();
        }
    }

    /**
     * Touches only the player; the preferences flag and the in-game pause message are left
     * unchanged. unityPlayer must be non-null.
     */
    public void pauseUnityPlayer() {
        unityPlayer.pause();
    }

    /**
     * Like pauseUnityPlayer, this leaves the preferences flag and the game message alone.
     */
    public void resumeUnityPlayer() {
        unityPlayer.resume();
    }


    @Override
    public void dispatchPermission(int permission) {
    }

    @Override
    public void setOnUnityPlayerPause() {
    }

    @Override
    public void setOnUnityPlayerResume() {
    }

    /**
     * Null or empty assets are ignored. Otherwise the speech state is marked as talking before
     * Unity is asked to speak, and onPlaybackEnd or stopFrogTalking later mark it ended.
     */
    @Override
    public void playAsset(String asset) {
        if (!TextUtils.isEmpty(asset)) {
            AppContainer.getSpeechState().onTalkStarted();
            UnityPlayer.UnitySendMessage("AndroidNativeBridge", "DynamicTalk", asset);
        }
    }

    public void cancelConvoMedia() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoCancelMedia", "");
    }

    @Override
    public void ConvoNoMedia() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoNoMedia", "");
    }

    @Override
    public void clearConversationMode() {

    }

    /**
     * Listening is stopped before the play message is sent; onVideoPlaybackStarted stops it again
     * once playback begins.
     */
    @Override
    public void ConvoPlayVideo(String video) {
        stopFrogListening();
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoPlayVideo", video);
    }

    @Override
    public void ConvoShowImage(String image) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ConvoShowImage", image);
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
    public void InitChatBot(String conversationId) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "InitChatBot", conversationId);
    }

    @Override
    public void ResetChat() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ResetChat", "");
    }

    @Override
    public void SetChatLanguage(String language) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetChatLanguage", language);

    }

    @Override
    public void ShowRipple() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ShowRipple", "");

    }

    @Override
    public void VoiceInput(String s) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "VoiceInput", s);
    }

    /**
     * The new intent replaces the stored one so that later getIntent calls return it, and the
     * player is then given the same intent.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    /**
     * With no fragments on the back stack and no lock held, back sends the whole task to the
     * background instead of finishing. In every other case the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !backHandler.isLocked()) {
            moveTaskToBack(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void hideSplash() {
    }

    @Override
    public void showGreetingsFrog() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ShowGreetings", "");
    }

    /**
     * The player is destroyed before the superclass teardown runs.
     */
    @Override
    protected void onDestroy() {
        unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In resizable multi-window mode the player is paused here instead of in onPause
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;
        // A session already paused through pauseSession is skipped, as in onPause, so the player
        // is not paused a second time.
        if (!diComponent.getPreferences().isPaused()) {
            unityPlayer.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The multi-window mode is saved on every pause, before deciding where to pause. When
        // resizable windows are allowed, pausing is left to onStop, so the player keeps running
        // between onPause and onStop.
        MultiWindowSupport.saveMultiWindowMode(this);
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;
        if (!diComponent.getPreferences().isPaused()) {
            unityPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends only the PauseGame message; the preferences flag and the player's own pause state do
     * not change.
     */
    public void pauseGameIfAttached() {
        if (unityPlayer != null) pauseGame();
    }

    public void resumeGameIfAttached() {
        if (unityPlayer != null) resumeGame();
    }

    public void generateImage(String text) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "GenerateImage", text);
    }

    @Override
    public LiveData<UnityInitializationStage> getInitStatus() {
        return null;
    }

    @Override
    public UnityPlayer getUnityPlayerView() {
        return null;
    }

    @Override
    public void hideBackground() {

    }

    @Override
    public void hideNightMode() {

    }

    @Override
    public void hideNightModeTemporarily() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "FadeOutEveryThing", "");
    }

    @Override
    public void initializeBackgroundMusic(String path) {

    }

    @Override
    public void initializeTimesUpMusic(String path) {

    }

    @Override
    public void onAssetDownloadFailed() {

    }

    @Override
    public void onMediaDownloadErrorOccurred() {

    }

    @Override
    public void onAssetExtractionSuccess() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onGamePaused() {

    }


    @Override
    public void onGameQuit() {

    }

    @Override
    public void onGameResumed() {

    }

    @Override
    public void onGameStart() {

    }

    /**
     * Generic motion events go straight to the player, and its handled result is returned to
     * Android.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onImageLoaded(byte[] imageArray) {

    }

    /**
     * Key down and key up events reach the player directly, either from Android's dispatch or
     * through the normal path in dispatchKeyEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onLookupFetchFailed() {

    }

    /**
     * The low-memory warning is forwarded to the player after the superclass handles it.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    /**
     * Marks the end of the talk that playAsset started.
     */
    @Override
    public void onPlaybackEnd() {
        AppContainer.getSpeechState().onTalkEnded();
    }

    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player; other levels, such as
     * TRIM_MEMORY_UI_HIDDEN, go only to the superclass.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            unityPlayer.lowMemory();
    }

    @Override
    public void onUnityMusicLoaded() {
    }

    @Override
    public void onUnityPlayerQuitted() {

    }

    /**
     * When the player unloads, the task is moved to the back instead of finishing; passing true
     * allows this even if this activity is not the task root.
     */
    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    /**
     * The list is iterated directly, so listeners must not add or remove listeners from inside
     * onSceneStart.
     */
    @Override
    public void onUnitySceneStart() {
        for (SceneStartListener listener : sceneStartListeners) {
            if (listener != null) listener.onSceneStart();
        }
    }

    @Override
    public void onVideoPlaybackEnd() {

    }

    @Override
    public void onVideoPlaybackErrorOccurred() {

    }

    /**
     * Stops listening once playback starts, matching ConvoPlayVideo.
     */
    @Override
    public void onVideoPlaybackStarted() {
        stopFrogListening();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onZoomInComplete() {

    }

    /**
     * Sends only the message; pauseSession also sets the flag and pauses the player.
     */
    public void pauseGame() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "PauseGame", "");
    }

    /**
     * The list holds strong references, so a listener stays reachable until it is removed.
     */
    public void addSceneStartListener(SceneStartListener sceneStartListener) {
        sceneStartListeners.add(sceneStartListener);
    }


    @Override
    public void disableUnityAllAnimations() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "DisableAllAnimations", "");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-character key events go straight to the Unity player
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return unityPlayer.injectEvent(event);
        } else {
            // Other actions take the normal dispatch path, which ends in onKeyDown or onKeyUp and
            // from there reaches the player.
            return super.dispatchKeyEvent(event);
        }
    }

    public void resumeGame() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ResumeGame", "");
    }

    @Override
    public void enableUnityAllAnimations() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "EnableAllAnimations", "");
    }

    @Override
    public void playMusic() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "PlayMusic", "");
    }

    @Override
    public void setMusicType(String musicType) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetMusicType", musicType);
    }

    @Override
    public void setUnityStatePause() {

    }

    @Override
    public void setUnityStateResume() {
    }

    @Override
    public void showBackground() {

    }

    @Override
    public void showNightMode() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "EnableNightMode", "");
    }

    @Override
    public void startClock() {

    }

    @Override
    public void showTimeupWithCheck() {

    }

    /**
     * Any talk in progress is stopped before listening starts. Unlike stopFrogTalking, this does
     * not mark the speech state as ended.
     */
    @Override
    public void startFrogListening() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopTalking", "");
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "OnListening", "");
    }

    @Override
    public void stopFrogListening() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopListening", "");
    }

    /**
     * Ends the talk both in Unity and in the shared speech state.
     */
    @Override
    public void stopFrogTalking() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopTalking", "");
        AppContainer.getSpeechState().onTalkEnded();
    }

    @Override
    public void stopClock() {

    }

    @Override
    public void stopMusic() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StopMusic", "");
    }

    @Override
    public void zoomIn() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ZoomIn", "");
    }

    @Override
    public void zoomOut() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "ZoomOut", "");
    }

    public void disableCategoryUi() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "DisableCategoryUI", "");
    }

    public void disableNightMode() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "DisableNightMode", "");
    }

    public void enableCategoryUi() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "EnableCategoryUI", "");
    }

    /**
     * Opens or closes the scene's category navigation; secure screens close it while a password is
     * pending.
     */
    public void setNavigationEnabled(boolean enabled) {
        if (enabled) {
            enableCategoryUi();
        } else {
            disableCategoryUi();
        }
    }

    public void muteMasterVolume() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "MuteMasterVolume", "");
    }

    public void unmuteMasterVolume() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "UnmuteMasterVolume", "");
    }

    public void startMiniGame(String miniGame) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "StartMiniGame", miniGame);
    }

    public void setBusyStatus(String status) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetBusyStatus", status);
    }

    public void notifyCrossClicked() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "OnCrossClicked", "");
    }

    public void notifyConversationStopped() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "OnConversationStopped", "");
    }

    public void notifyConversationStarted(String conversationId) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "OnConversationStarted", conversationId);
    }

    /**
     * The latch notifications and sendTextToSpeech target a scene object named NativeBridge rather
     * than AndroidNativeBridge, so they go to a different receiver.
     */
    public void notifyLeavingLatch() {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnLeavingLatch", "");
    }

    public void notifyEnteringLatch() {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnEnteringLatch", "");
    }

    /**
     * Takes no argument and always sends the same fixed endpoint string.
     */
    public void setChatBotEndpoint() {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetChatBotEndpoint", "https://chatbot.example");
    }

    public void sendTextToSpeech(String text) {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnTextToSpeech", text);
    }

    public void setOrientationStatus(String status) {
        UnityPlayer.UnitySendMessage("AndroidNativeBridge", "SetOrientationStatus", status);
    }

    /**
     * Removes only the first matching entry, so a listener added twice must be removed twice.
     */
    public void removeSceneStartListener(SceneStartListener sceneStartListener) {
        sceneStartListeners.remove(sceneStartListener);
    }

    /**
     * Called from onUnitySceneStart each time Unity reports that a scene has started.
     */
    public interface SceneStartListener {
        void onSceneStart();
    }

}
