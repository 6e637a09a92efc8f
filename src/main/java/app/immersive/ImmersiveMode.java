/*
 * Owns one strategy object, always an ImmersiveApi19, which builds its flags through the API 11 to
 * 19 subclass chain. enableImmersive first removes any queued RestoreTask from the main-thread
 * handler and then applies the flags. RestoreTask itself only calls enableImmersive, so running it
 * applies immersive mode again.
 */
package app.immersive;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Hides the system bars of an activity. The flags applied depend on the
 * level and options passed in.
 */
public final class ImmersiveMode {

  public interface VisibilityListener {

  }

  abstract static class ImmersiveStrategy {
    /**
     * Starts true and is updated through setChromeVisible by the visibility callbacks.
     */
    boolean chromeVisible = true;
    final int level;
    final int options;
    final Activity activity;

    ImmersiveStrategy(Activity activity, int level, int options, VisibilityListener listener) {
      this.activity = activity;
      this.level = level;
      this.options = options;
    }

    abstract void apply();

    void setChromeVisible(boolean visible) {
      this.chromeVisible = visible;
    }
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable restoreTask = new RestoreTask();
  private final ImmersiveStrategy controller;

  public ImmersiveMode(Activity activity, int level, int options) {
    this(activity, level, options, null);
  }

  public ImmersiveMode(Activity activity, int level, int options, VisibilityListener listener) {
    this.controller = new ImmersiveApi19(activity, level, options, listener);
  }

  private void cancelRestore() {
    handler.removeCallbacks(restoreTask);
  }

  /**
   * Cancels any pending restore and applies the hide flags.
   */
  public void enableImmersive() {
    cancelRestore();
    controller.apply();
  }

  private class RestoreTask implements Runnable {

    @Override
    public void run() {
      enableImmersive();
    }
  }
}
