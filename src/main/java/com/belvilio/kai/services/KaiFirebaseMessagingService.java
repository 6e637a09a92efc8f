/*
 * Receives Firebase Cloud Messaging messages and acts on their data payloads when
 * isAppInForeground returns true. A payload aimed at the active profile either reloads the profile
 * list from the server or relays a favorite image URL. Results reach the rest of the app only
 * through LocalBroadcastManager intents, "action.profile.update" and "action.update.favorite".
 * Notification payloads are only logged.
 */
package com.belvilio.kai.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.KaiRequestFactory;
import app.log.Logger;
import app.prefs.AppPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KaiFirebaseMessagingService extends FirebaseMessagingService {

    private Logger log = Logger.forClass(KaiFirebaseMessagingService.class);
    private final String tag = "FIREBASE_TEST";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        log.debug(tag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0 && !isAppInForeground(this)) {
            Map<String,String> data = remoteMessage.getData();

            log.debug(tag, "Message data payload: " + remoteMessage.getData());

            handleDataMessage(data);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            log.debug(tag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Acts only when an active profile exists and the profile_id entry, parsed as a long, equals
     * that profile's id. A non-numeric profile_id makes Long.valueOf throw NumberFormatException,
     * which is not caught here. Operations other than the two cases are ignored.
     */
    private void handleDataMessage(Map<String, String> data) {
        String profileID = data.get("profile_id");
        String operation = data.get("operation");

        log.debug(tag, "profileID:: " + profileID + " operation:: " + operation
                + " device profileID:: " + AppPreferences.getInstance().getProfileId());

        if (AppPreferences.getInstance()
                .getActiveProfile() != null && profileID != null && Long.valueOf(profileID).longValue() ==
                AppPreferences.getInstance().getActiveProfile().getId().longValue()) {
            switch (operation) {
                case "get_profile":
                    refreshProfiles();
                    break;
                case "get_favorite_content":
                    log.debug(tag, "favorite content added from extension.");
                    broadcastFavoriteUpdate(data);
            }
        }
    }

    /**
     * Passes the payload's imageUrl entry on as the image_url extra; a missing entry gives a null
     * extra.
     */
    private void broadcastFavoriteUpdate(Map<String, String> data) {
        new StringBuilder().append("url ").append(data.get("imageUrl"));
        Intent intent = new Intent("action.update.favorite");
        intent.putExtra("image_url", data.get("imageUrl"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * The saved profiles are replaced only by a successful, non-empty list. After a failure or an
     * exception the stored profiles stay as they were, yet action.profile.update is still
     * broadcast after the request either way.
     */
    private void refreshProfiles() {
        try {
            KaiRequestFactory kaiRequestFactory = new KaiRequestFactory();
            IHttpRequest request = kaiRequestFactory.listProfiles();
            request.execute();
            if (request.isSuccessful()) {
                AllProfileResponse asr = (AllProfileResponse) request.getResponse();

                if (asr.getProfiles() != null && asr.getProfiles().length > 0) {
                    AppPreferences.getInstance().saveProfiles(asr.getProfiles());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent("action.profile.update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Walks the running processes and, for each one at foreground importance, checks and logs
     * every package in its list against this app's package name.
     */
    private boolean isAppInForeground(Context context) {
        boolean isInForeground = true;

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> lAppProcess = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo appProcess : lAppProcess) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Iterator<String> iter = Arrays.asList(appProcess.pkgList).iterator();

                    while (iter.hasNext()) {
                        String runningProcess = iter
                                .next();
                        log.debug("FIREBASE", "foreground App:: " + runningProcess);
                        if (runningProcess.equals(context.getPackageName())) {
                            isInForeground = false;
                            // We found the particular package we need to check if it's in the foreground
                        }
                    }
                }
            }

        }

        return isInForeground;
    }

}
