/*
 * Wraps an activity's lock task mode. setActivity stores the activity and its ActivityManager, and
 * isLocked asks that manager for the state. lock and unlock call startLockTask or stopLockTask
 * only when the state differs from the one requested. getInstance lazily creates one shared
 * instance without an activity, so setActivity must run before any lock call on it.
 */
package app.locktask;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class LockTaskManager {

    private static LockTaskManager instance;

    private Activity activity;
    private ActivityManager activityManager;

    public LockTaskManager(Activity activity) {
        setActivity(activity);
    }

    public LockTaskManager() {

    }

    public static LockTaskManager getInstance() {
        if (instance == null) {
            instance = new LockTaskManager();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isLocked() {

        boolean isLocked;

        // From API 23, any mode other than NONE, pinned included, counts as locked. Older releases
        // use the boolean call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isLocked = (activityManager.getLockTaskModeState()
                    != ActivityManager.LOCK_TASK_MODE_NONE);
        } else {
            isLocked = activityManager.isInLockTaskMode();
        }

        return isLocked;
    }

    public boolean isSupported() {
        return true;
    }

    public void lock() {
        if (!isLocked()) {
            activity.startLockTask();
        }
    }

    public void unlock() {
        if (isLocked()) {
            activity.stopLockTask();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

    }
}
