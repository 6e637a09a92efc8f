/*
 * Background service that handles two kinds of request, chosen by the key_action_id extra:
 * extraction, started by startExtraction, and fetching one voice asset, started by requestAsset.
 * Extraction fetches dialogue lookups from the backend, copies bundled assets when needed and
 * broadcasts the result. An asset fetch makes sure the audio and lipsync files exist locally,
 * downloading them if not, and broadcasts a combined id. Every broadcast uses the ASSET_AVAILABLE
 * action, is limited to this package, and carries a result_id extra that
 * AssetAvailableBroadcastReceiver switches on.
 */
package com.belvilio.kai.game;

import android.content.Context;
import android.content.Intent;

import app.api.LookupRequests;
import app.log.Logger;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.responses.AppDialogueLookupResponse;
import com.belvilio.kai.services.QueuedIntentService;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GameAssetService extends QueuedIntentService {

    private Logger log = Logger.forClass(GameAssetService.class);


    public GameAssetService() {
        super("GameAssetService");
    }


    /**
     * The lookup fetch comes first: if it fails or throws, a lookup-failure broadcast goes out and
     * no assets are copied. Otherwise assets are copied only when the root folder is missing or
     * the APK's version_config number is higher than the cached one.
     */
    private void extractLocalAssets() {
        HashMap appDialogStorage = null;
        try {

            // These timeouts apply only to the lookup request; downloadFile builds its own client.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
            LookupRequests requester = new LookupRequests();
            SynchronousHttpRequest<AppDialogueLookupResponse> task = requester.getAppDialogs();
            task.execute(client);
            if (!task.isSuccessful()) {
                Intent lookupResponse = new Intent("com.belvilio.kai.game.ASSET_AVAILABLE");
                lookupResponse.setPackage(getPackageName());
                lookupResponse.putExtra("result_id", "result_asset_lookup_fetch_failed");
                sendBroadcast(lookupResponse);
                return;
            }
            AppDialogueLookupResponse lookupResponse = task.getResponse();
            appDialogStorage = lookupResponse.getAppDialogStorage();
        } catch (Exception e) {
            e.printStackTrace();
            Intent appDialogFetchFailed = new Intent("com.belvilio.kai.game.ASSET_AVAILABLE");
            appDialogFetchFailed.setPackage(getPackageName());
            appDialogFetchFailed.putExtra("result_id", "result_asset_lookup_fetch_failed");
            sendBroadcast(appDialogFetchFailed);
            return;
        }

        if (!AssetUtils.hasAssetRoot() || AssetUtils.isVersionUpdateAvailable(GameAssetService.this)) {
            AssetUtils.createAssetFolders();
            AssetUtils.copyAllAssets(GameAssetService.this);
        }


        Intent intent = new Intent("com.belvilio.kai.game.ASSET_AVAILABLE");
        intent.setPackage(getPackageName());
        intent.putExtra("result_id", "result_id_extraction_complete");
        // The lookups go to DialogueUtils here and also travel in the broadcast. Without them the
        // extraction-complete broadcast is still sent, just with no map.
        if (appDialogStorage != null) {
            DialogueUtils.setDialogues(appDialogStorage);
            intent.putExtra("result_asset_lookups", appDialogStorage);
        }
        sendBroadcast(intent);
    }

    public static void startExtraction(Context context) {
        Intent intent = new Intent(context, GameAssetService.class);
        intent.putExtra("key_action_id", "key_extract_local_asset");
        context.startService(intent);
    }

    /**
     * count is the request's sequence number. loadAsset sends a success broadcast only if count
     * still equals SequenceCounter's current value.
     */
    public static void requestAsset(Context context, String asset, String emotion, long count) {
        Intent intent = new Intent(context, GameAssetService.class);
        intent.putExtra("key_action_id", "key_get_asset");
        intent.putExtra("key_asset_hash", asset);
        intent.putExtra("key_emo", emotion);
        intent.putExtra("key_request_sequence", count);
        context.startService(intent);
    }

    /**
     * Blocking counterpart of loadAsset: it downloads on the calling thread and returns the
     * combined id, or null after a failed download, without sending any broadcast.
     */
    public static String resolveAssetPath(String assetHash, String emotion) {
        String audioFilePath = AssetPaths.audioDir + assetHash + ".mp3";
        String lipSyncPath = AssetPaths.lipsyncDir + assetHash + ".lipsync";
        File audioFile = new File(audioFilePath);
        File lipSyncFile = new File(lipSyncPath);
        // If either file is missing, both are downloaded, lipsync first. On any failure both local
        // files are deleted, so the next check sees them missing instead of reusing a half-fetched
        // pair.
        if (!audioFile.exists() || !lipSyncFile.exists()) {
            String lipSyncCloudUrl = "https://d.cdn.example/" + assetHash+".lipsync";
            String audioCloudUrl = "https://d.cdn.example/" + assetHash+".mp3";
            try {
                AssetUtils.downloadFile(lipSyncCloudUrl, lipSyncPath);
                AssetUtils.downloadFile(audioCloudUrl, audioFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                if (lipSyncFile.exists()) {
                    lipSyncFile.delete();
                }
                return null;
            }
        }
        String assetName = audioFilePath;
        String lipSyncPathSaved = lipSyncPath;
        // Leading slashes are removed so the id holds relative paths. Example: audioDir
        // "/data/x/audio/", lipsyncDir "/data/x/lipsync/" and hash "ab" give
        // "data/x/audio/ab.mp3#data/x/lipsync/ab.lipsync#" followed by the emotion code.
        if (assetName.startsWith("/")) {
            assetName = assetName.substring(1);
        }
        if (lipSyncPath.startsWith("/")) {
            lipSyncPathSaved = lipSyncPath.substring(1);
        }
        String complexAssetId = assetName + "#" + lipSyncPathSaved + "#" + DialogueUtils.getEmotionCode(emotion);
        return complexAssetId;
    }

    /**
     * Handles each key_get_asset intent; a missing key_request_sequence reads as 0.
     */
    private void loadAsset(Intent intent) {
        log.debug("Asset", "getAsset() in service called on " + System.currentTimeMillis());
        String asset = intent.getStringExtra("key_asset_hash");
        String emotion = intent.getStringExtra("key_emo");
        long counter = intent.getLongExtra("key_request_sequence", 0);
        String audioFilePath = AssetPaths.audioDir + asset + ".mp3";
        String lipSyncPath = AssetPaths.lipsyncDir + asset + ".lipsync";
        File audioFile = new File(audioFilePath);
        File lipSyncFile = new File(lipSyncPath);
        if (!audioFile.exists() || !lipSyncFile.exists()) {
            String lipSyncCloudUrl = "https://d.cdn.example/" + asset+".lipsync";
            String audioCloudUrl = "https://d.cdn.example/" + asset+".mp3";
            try {
                AssetUtils.downloadFile(lipSyncCloudUrl, lipSyncPath);
                AssetUtils.downloadFile(audioCloudUrl, audioFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                if (lipSyncFile.exists()) {
                    lipSyncFile.delete();
                }
                // The failure broadcast goes out whatever the sequence number, unlike the success
                // broadcast below, which an outdated request never sends.
                sendDownloadFailed();
                return;
            }
        }
        String assetName = audioFilePath;
        String lipSyncPathSaved = lipSyncPath;
        if (assetName.startsWith("/")) {
            assetName = assetName.substring(1);
        }
        if (lipSyncPath.startsWith("/")) {
            lipSyncPathSaved = lipSyncPath.substring(1);
        }
        String complexAssetId = assetName + "#" + lipSyncPathSaved + "#" + DialogueUtils.getEmotionCode(emotion);
        // Only the most recent request is answered
        if (SequenceCounter.getCurrent() == counter) {
            log.debug("Asset", "Broadcaset sent on " + System.currentTimeMillis());
            Intent intent1 = new Intent("com.belvilio.kai.game.ASSET_AVAILABLE");
            intent1.setPackage(getPackageName());
            intent1.putExtra("asset_id", complexAssetId);
            intent1.putExtra("result_id", "result_id_asset_available");
            sendBroadcast(intent1);
        }
    }

    private void sendDownloadFailed() {
        Intent downloadFailedIntent = new Intent("com.belvilio.kai.game.ASSET_AVAILABLE");
        downloadFailedIntent.setPackage(getPackageName());
        downloadFailedIntent.putExtra("result_id", "asset_download_failed");
        sendBroadcast(downloadFailedIntent);
    }


    /**
     * Any other non-null key_action_id is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getStringExtra("key_action_id");
        switch (action) {
            case "key_extract_local_asset":
                extractLocalAssets();
                break;
            case "key_get_asset":
                loadAsset(intent);
                break;
        }
    }

}
