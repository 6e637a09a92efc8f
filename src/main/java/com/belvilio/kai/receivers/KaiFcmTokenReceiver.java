/*
 * Passes each received broadcast intent unchanged to the one listener set through setListener; it
 * does no parsing of its own.
 */
package com.belvilio.kai.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands "com.belvilio.kai.receiver.KaiFcmTokenReceiver" broadcasts (profile operations pushed
 * to the device) to its listener.
 */
public class KaiFcmTokenReceiver extends BroadcastReceiver {

    public interface TokenReceiverListener {
        void onIntentReceived(Intent intent);
    }

    private TokenReceiverListener listener;

    public void setListener(TokenReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is silently ignored.
        if (listener != null) {
            listener.onIntentReceived(intent);
        }
    }
}
