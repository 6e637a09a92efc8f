/*
 * Pulls one string extra from each broadcast and forwards it to the one listener set through
 * setListener.
 */
package com.belvilio.kai.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the content id of a "com.belvilio.kai.unsafe_video" broadcast (a video live moderation
 * found unsafe) to its listener.
 */
public class KaiUnsafeVideoNotificationReceiver extends BroadcastReceiver {

    public interface OnUnsafeVideoListener {
        void onUnsafeVideoFound(String source);
    }

    private OnUnsafeVideoListener listener;

    public void setListener(OnUnsafeVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // When the extra is absent getStringExtra gives null, so the listener can receive
            // null.
            listener.onUnsafeVideoFound(intent.getStringExtra("com.belvilio.kai.unsafe_video_id"));
        }
    }
}
