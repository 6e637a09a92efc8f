/*
 * Turns the app's own ASSET_AVAILABLE broadcasts, which GameAssetService sends, into calls on a
 * GameInteractor. register builds a new receiver around the interactor and registers it for that
 * action. onReceive picks the callback from the result_id extra. unregister removes the receiver
 * created by the latest register call.
 */
package com.belvilio.kai.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.log.Logger;

import java.util.HashMap;

public class AssetAvailableBroadcastReceiver extends BroadcastReceiver {
    private Logger log = Logger.forClass(AssetAvailableBroadcastReceiver.class);



    private GameInteractor interactor;

    /**
     * Holds only the receiver from the most recent register call, which is the one unregister acts
     * on.
     */
    private static AssetAvailableBroadcastReceiver instance;

    private AssetAvailableBroadcastReceiver(GameInteractor interactor) {
        this.interactor = interactor;
    }

    public static void register(Context context, GameInteractor interactor) {
        instance = new AssetAvailableBroadcastReceiver(interactor);
        IntentFilter filter = new IntentFilter("com.belvilio.kai.game.ASSET_AVAILABLE");
        // From Android 13 the receiver is registered as not exported; before that it asks the
        // sender for this app's signature permission. Either way only this app's own broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(instance, filter, "com.belvilio.kai.permission.ASSET_BROADCAST", null);
        }
    }

    public static void unregister(Context context) {
        if (instance != null) {
            context.unregisterReceiver(instance);
        }
    }

    /**
     * Each branch skips its callback when no interactor was given, and any other non-null
     * result_id is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String resultId = intent.getStringExtra("result_id");
        switch (resultId) {
            case "result_id_asset_available":
                log.debug("Asset", "Broadcaset received on " + System.currentTimeMillis());
                // asset_id carries the '#'-joined audio path, lipsync path and emotion code that
                // GameAssetService built for the newest request.
                String asset = intent.getExtras().getString("asset_id");
                log.info("downloaded and received " + asset);
                if (this.interactor != null) {
                    this.interactor.playAsset(asset);
                }
                break;
            case "result_id_extraction_complete":
                log.info("Asset extraction complete");
                // The service puts this extra only when it had lookups, so the map can be null
                // here when it reaches setDialogues.
                HashMap lookups = (HashMap) intent.getSerializableExtra("result_asset_lookups");
                DialogueUtils.setDialogues(lookups);
                if (this.interactor != null) {
                    this.interactor.onAssetExtractionSuccess();
                }
                break;
            case "asset_download_failed":
                if (this.interactor != null) {
                    this.interactor.onAssetDownloadFailed();
                }
                break;
            // The service sends this when the dialogue lookup request fails or throws; in that
            // case it copies no assets.
            case "result_asset_lookup_fetch_failed":
                if (this.interactor != null) {
                    this.interactor.onLookupFetchFailed();
                }
        }
    }
}
