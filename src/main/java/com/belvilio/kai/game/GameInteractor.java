/*
 * Callbacks that the host of the Unity game implements. AssetAvailableBroadcastReceiver calls the
 * asset and lookup methods, and MusicPlayer calls the music methods.
 */
package com.belvilio.kai.game;

import androidx.lifecycle.LiveData;

import com.unity3d.player.UnityPlayer;

public interface GameInteractor {

    public void onUnityMusicLoaded();

    public void onUnitySceneStart();

    public void onPlaybackEnd();

    public void onVideoPlaybackEnd();

    public void onVideoPlaybackErrorOccurred();

    public void onVideoPlaybackStarted();

    public void onMediaDownloadErrorOccurred();

    public void lessonCompleted(String lessonId);

    public void lessonBackgroundLoaded(boolean error);

    public void dispatchPermission(int requestCode);

    public void openLessonContent(String lessonId);

    public void miniGameLoaded();

    public void miniGameUnLoaded(String score);

    /**
     * Called when the dialogue lookup request fails or throws during extraction.
     */
    public void onLookupFetchFailed();

    public void onGameStart();

    public void onGamePaused();

    public void onGameResumed();

    public void onGameQuit();

    public void onMenuSelected(String mainMenuItem);

    public void openAiChatView();

    public void onLessonPanelOpened();

    public void onLessonPanelClosed();

    public void onHomePressed();

    public void HideRipple();

    public void ShowRipple();

    /**
     * MusicPlayer passes one of two bundled track names, chosen at random.
     */
    public void initializeBackgroundMusic(String tune);

    /**
     * MusicPlayer passes "feeling-so-happy.mp3".
     */
    public void initializeTimesUpMusic(String tune);

    public UnityPlayer getUnityPlayerView();

    public void playMusic();

    public void frogTapped();

    public void startFrogListening();

    public void stopFrogListening();

    public void stopFrogTalking();

    public void showGreetingsFrog();

    public void showBackground();

    public void hideBackground();

    public void startClock();

    public void onZoomInComplete();

    public void stopClock();

    public void showTimeupWithCheck();

    /**
     * Receives the MusicType number as text: "0" for Background, "1" for TimesUp.
     */
    public void setMusicType(String musicType);

    public void onGenerateImage(String label);

    public void onSearchVideo(String label);

    public void hideNightModeTemporarily();

    public void hideNightMode();

    public void showNightMode();

    public void showCross(boolean enable);

    public void InitChatBot(String configJson);

    public void SetChatLanguage(String language);

    /**
     * Reached through MusicPlayer.stop and through setStopped(true).
     */
    public void stopMusic();

    public void hideSplash();

    public void ConvoShowImage(String url);

    public void ConvoStopVideo();

    public void onChatError(String error);

    public void ConvoPlayVideo(String url);

    public void ConvoNoMedia();

    public void onImageGenerationError(String error);

    public void onImageGenerated(String imageUrl);

    public void onProcessManualInput(String manualInput);

    public void speak(String text);

    public void zoomOut();

    public void stopTalkingAnimation();

    public void startTalkingAnimation();

    public void zoomIn();

    public void VoiceInput(String audioBase64);

    public void onImageLoaded(byte[] image);

    public void onTapToTalkPressed();

    public void addContentToFavorite(String contentId);

    public void onTextToSpeech(String text);

    public void setUnityStatePause();

    public void setUnityStateResume();

    public void onConvoImageClicked(String url);

    public void setOnUnityPlayerPause();

    public void setOnUnityPlayerResume();

    public void disableUnityAllAnimations();

    public void enableUnityAllAnimations();

    public void backButtonPressed();

    public void clearConversationMode();

    public void ResetChat();

    public void onMiniGameError(String error);

    /**
     * Exposes startup progress as LiveData of UnityInitializationStage values.
     */
    public LiveData<UnityInitializationStage> getInitStatus();

    /**
     * Receives the '#'-joined audio path, lipsync path and emotion code, and only for the newest
     * asset request.
     */
    void playAsset(String asset);

    /**
     * Called once extraction completes, after DialogueUtils has been given the lookups, if any
     * were fetched.
     */
    void onAssetExtractionSuccess();

    /**
     * Called after a failed download; by then the partial audio and lipsync files have been
     * deleted.
     */
    void onAssetDownloadFailed();

}
