/*
 * Reacts to messaging-token changes by fetching the current token from FirebaseMessaging and, once
 * that task succeeds, logging it and passing it to sendTokenToServer.
 */
package com.belvilio.kai.services;

import androidx.annotation.NonNull;

import app.log.Logger;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class KaiFirebaseInstanceIDService extends FirebaseMessagingService {

    private Logger log = Logger.forClass(KaiFirebaseInstanceIDService.class);
    private final String tag = "FIREBASE_TEST";

    /**
     * Called when the messaging token changes; fetches the current token.
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // The token argument goes unused here; the current token is requested again and handled in
        // the completion listener.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> handleTokenTask(task));

    }

    private void handleTokenTask(Task task) {
        // A failed task is ignored, and getResult is read only on success.
        if (task.isSuccessful()) {
            String token = (String) task.getResult();

            log.debug(tag, "Refreshed token: " + token);

            sendTokenToServer(token);
        }
    }

    private void sendTokenToServer(String token) {
        // no-op
    }
}
