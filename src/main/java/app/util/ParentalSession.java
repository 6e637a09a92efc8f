/*
 * Keeps two flags, active and onDemand, which only activate, lock, setOnDemand and clearSession
 * change. lock does not clear active at once; it posts endSession to the main looper, and activate
 * or clearSession cancel that post.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The parental password session: active once the password is verified, until the parent area is
 * left. A secure screen locks it when hidden; the lock takes effect once the screen change has
 * run, unless the next secure screen takes the session up first. On demand means secure screens
 * ask for the password when they are shown.
 */
public class ParentalSession {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is both posted and removed, so removeCallbacks always finds a
     * pending end.
     */
    private final Runnable endSession = () -> active = false;

    private boolean active;
    private boolean onDemand;

    public boolean isActive() {
        return active;
    }

    /**
     * Opens the session after the password was verified, or keeps it open for the next secure
     * screen.
     */
    public void activate() {
        handler.removeCallbacks(endSession);
        active = true;
    }

    /**
     * Ends the session after the current screen change, unless a secure screen activates it
     * before.
     */
    public void lock() {
        handler.removeCallbacks(endSession);
        // Removing first keeps at most one end pending. Example: screen A hides and calls lock,
        // then screen B shows and calls activate before the looper runs endSession. The post is
        // cancelled and the session stays active. Without activate, active turns false on the next
        // turn of the main loop.
        handler.post(endSession);
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public void setOnDemand(boolean onDemand) {
        this.onDemand = onDemand;
    }

    public void clearSession() {
        handler.removeCallbacks(endSession);
        active = false;
        onDemand = false;
    }
}
