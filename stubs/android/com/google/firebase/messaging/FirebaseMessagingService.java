// Stands in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's push services; with no push server here nothing is delivered to it. */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when this installation gets a new token. */
    public void onNewToken(String token) {
    }
}
