package com.belvilio.android.framework.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto bus that can be posted to from any thread; postToUIThread makes subscribers run on the main
 * thread.
 */
public class EventBus extends Bus {
    /**
     * Bound to the main looper, so posted work always runs on the UI thread, whichever thread
     * queued it.
     */
    private final Handler uiThread = new Handler(Looper.getMainLooper());

    public EventBus() {
        // Allow posting from any thread.
        super(ThreadEnforcer.ANY);
    }

    /**
     * Post an event to UI thread.
     *
     * @param event Event.
     * @param <T> Type of the event.
     */
    public <T> void postToUIThread(final T event) {
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, so the caller returns before subscribers are
                // called.
                post(event);
            }
        });
    }

}
