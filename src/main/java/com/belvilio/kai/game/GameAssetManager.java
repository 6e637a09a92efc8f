/*
 * Finds a voice clip and its lipsync timing file under the app's files directory, either at once
 * or in a background task. The constructor sets the shared static paths, also copied into
 * AssetPaths, and creates the directories, so it must run before any lookup or getTunesDir.
 * fetchAnimation posts a SessionInfo on the bus when both files exist locally, and otherwise asks
 * GameAssetService for them and shows the loading indicator. loadAudioAsync tracks one
 * AssetLoadTask at a time, falls back to GameAssetService.resolveAssetPath, and reports through
 * LoadCallback on the UI thread.
 */
package com.belvilio.kai.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvilio.android.framework.events.BusProvider;
import app.events.SessionInfo;
import app.log.Logger;

import java.io.File;

/**
 * Central component responsible for loading the assets required by the game.
 */
public class GameAssetManager {
    /**
     * These are static, so all instances share them and each construction overwrites them.
     */
    private static String rootDir;
    private static String voiceDir, timingDir;
    private Context context;
    private Logger logger = Logger.forClass(GameAssetManager.class);
    /**
     * The only task tracked; each loadAudioAsync call replaces it.
     */
    private AssetLoadTask loadTask;

    /**
     * onAssetReady gets the local voice#lipsync#code key or the path resolved by the service;
     * onAssetMissing gets the audio name and animation when neither lookup finds anything.
     */
    public interface LoadCallback {
        void onAssetReady(String id);

        void onAssetMissing(String audioFile, String animation);
    }

    public GameAssetManager(Context context) {
        this.context = context;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Looks up the app's own package; if this throws, the path fields keep whatever values
            // they already had.
            packageManager.getPackageInfo(packageName, 0);
            rootDir = context.getFilesDir().getAbsolutePath();
            AssetPaths.rootDir = rootDir + "/assets/";
            voiceDir = rootDir + "/assets/lipsync/voice/";
            timingDir = rootDir + "/assets/lipsync/timing/";
            AssetPaths.audioDir = voiceDir;
            AssetPaths.lipsyncDir = timingDir;
            new StringBuilder().append(" root:: ").append(rootDir).append(" ").append(context.getExternalCacheDir())
                    .append(" ").append(context.getExternalFilesDir(null));
            new StringBuilder().append(" root:: ").append(rootDir).append(" ").append(AssetPaths.rootDir)
                    .append(" ").append(AssetPaths.audioDir).append(AssetPaths.lipsyncDir);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each directory is created together with any missing parents, and a failure is only
        // printed.
        try {
            File dir = new File(AssetPaths.rootDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dir = new File(AssetPaths.audioDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dir = new File(AssetPaths.lipsyncDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "voice#lipsync#emotionCode" when both local files exist, else null
     */
    private String buildAssetKey(String audio, String animation) {
        String ret = null;
        String voice = AssetPaths.audioDir + audio + ".mp3";
        // The file names come from the audio name alone; the animation only selects the emotion
        // code.
        String lipsync = AssetPaths.lipsyncDir + audio + ".lipsync";
        File voiceFile = new File(voice);
        File lipsyncFile = new File(lipsync);
        if (voiceFile.exists() && lipsyncFile.exists()) {
            // Strips the leading slash. For audio "hi", animation "happy" and audioDir
            // "/f/assets/lipsync/voice/", the key becomes
            // "f/assets/lipsync/voice/hi.mp3#f/assets/lipsync/timing/hi.lipsync#0". An unknown
            // animation puts the text null in the last part.
            voice = voice.startsWith("/") ? voice.substring(1) : voice;
            lipsync = lipsync.startsWith("/") ? lipsync.substring(1) : lipsync;
            String emotion = DialogueUtils.getEmotionCode(animation);
            ret = voice + "#" + lipsync + "#" + emotion;
        }
        return ret;
    }

    public void cancelLoad(String audioFile) {
        if (loadTask != null) {
            // Only the task for this audio is cancelled. Its callback is detached first, so if
            // onPostExecute still runs, it reaches nobody.
            if (loadTask.audioName != null && loadTask.audioName.equals(audioFile)) {
                loadTask.setCallback(null);
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    public void stopAssetService() {
        GameAssetService.startExtraction(context);
    }

    public void fetchAnimation(String audio, String animation) {
        // A null or empty audio name does nothing.
        if (!TextUtils.isEmpty(audio)) {
            logger.debug("Asset", "fetchAnimationId started on " + System.currentTimeMillis());
            // The same sequence value travels with whichever path is taken below: the posted
            // SessionInfo or the service request.
            Long seq = SequenceCounter.nextValue();
            String assetKey = buildAssetKey(audio, animation);
            if (assetKey != null) {
                SessionInfo sessionInfo = new SessionInfo(assetKey, seq);
                BusProvider.getInstance().postToUIThread(sessionInfo);
            } else {
                GameAssetService.requestAsset(context, audio, animation, seq);
                GameConvoScreen.getInstance().showLoadingIndicator();
            }
        }
    }

    /**
     * Loads Audio asynchronously, callback is triggered when loading finishes
     */
    public String loadAudioAsync(final String audio, final String animation, LoadCallback callback) {
        // The earlier task keeps its callback, but once it is cancelled, AsyncTask runs
        // onCancelled instead of onPostExecute, so the callback is not called.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AssetLoadTask(audio, animation, callback);
        loadTask.execute();
        return audio;
    }

    public String getTunesDir() {
        // Reads the static rootDir, so it depends on a GameAssetManager having been constructed.
        return rootDir + "/assets/tunes/";
    }

    /**
     * AsyncTask that loads assets in a bg thread
     */
    private class AssetLoadTask extends AsyncTask<Void, Void, String> {
        private LoadCallback callback;
        private final String audioName;
        private final String emotion;

        public AssetLoadTask(String audio, String emotion, LoadCallback callback) {
            this.callback = callback;
            this.audioName = audio;
            this.emotion = emotion;
        }

        /**
         * Runs off the UI thread: it checks the local files first and asks the service only when
         * either file is missing.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String assetKey = buildAssetKey(audioName, emotion);
            if (assetKey == null) {
                // one or both files missing locally
                return GameAssetService.resolveAssetPath(audioName, emotion);
            }
            return assetKey;
        }

        @Override
        protected void onPostExecute(String so) {
            super.onPostExecute(so);
            if (callback != null) {
                // A null result from both lookups is reported as missing, with the original audio
                // name and emotion.
                if (so == null) {
                    callback.onAssetMissing(audioName, emotion);
                } else {
                    callback.onAssetReady(so);
                }
            }
        }

        public void setCallback(LoadCallback callback) {
            this.callback = callback;
        }
    }
}
