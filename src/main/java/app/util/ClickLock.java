/*
 * Keeps a lock flag that can be cleared at once or 100 milliseconds later through a Handler, plus
 * an independent active flag. lock, unlock, unlockLater and cancelUnlock each drop any pending
 * delayed unlock first, so only the latest request decides the state.
 */
package app.util;

import android.os.Handler;

public class ClickLock {
    private Handler handler = new Handler();
    private boolean locked;
    private boolean active;

    private Runnable unlockTask = new Runnable() {
        @Override
        public void run() {
            locked = false;
        }
    };

    public void unlock() {
        handler.removeCallbacks(unlockTask);
        locked = false;
    }

    public void unlockLater() {
        handler.removeCallbacks(unlockTask);
        handler.postDelayed(unlockTask, 100);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isActive() {
        return active;
    }

    public void cancelUnlock() {
        handler.removeCallbacks(unlockTask);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void lock() {
        handler.removeCallbacks(unlockTask);
        locked = true;
    }
}
