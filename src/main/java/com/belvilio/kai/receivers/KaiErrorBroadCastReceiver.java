/*
 * Turns an error broadcast into a plain (code, url) callback for one registered listener. register
 * replaces any earlier listener, and broadcasts that arrive before a listener is set are dropped.
 */
package com.belvilio.kai.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's "com.belvilio.kai.receiver" error broadcasts and hands the error code and
 * request url to its listener. Senders put the code as an int or as the numeric text of an
 * ErrorResponse; anything else reads as 0, and a missing url as "".
 */
public class KaiErrorBroadCastReceiver extends BroadcastReceiver {

    public interface BroadcastErrorListener {
        void onBroadCastErrorReceived(int errorCode, String url);
    }

    private BroadcastErrorListener listener;

    public void register(BroadcastErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        // Missing extras and a missing key both leave code null, which keeps the default 0.
        Object code = intent.getExtras() != null ? intent.getExtras().get("error_code") : null;
        int errorCode = 0;
        if (code instanceof Integer) {
            errorCode = (Integer) code;
        } else if (code != null) {
            try {
                // For example "404" gives 404, while "abc" or "4.5" throws and falls back to 0.
                errorCode = Integer.parseInt(code.toString());
            } catch (NumberFormatException e) {
                errorCode = 0;
            }
        }
        String url = intent.getStringExtra("error_url");
        listener.onBroadCastErrorReceived(errorCode, url != null ? url : "");
    }
}
