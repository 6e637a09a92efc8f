// Stands in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Push registration without Google Play services: this installation's token is made on the first
 * request and kept for the life of the process.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** This installation's registration token, in an already completed task. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            // A random UUID that no FCM server knows, unlike a real registration token.
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }
}
