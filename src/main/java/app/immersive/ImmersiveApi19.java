package app.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * Adds the immersive flags on API 19 when the level is 3. Option bit 2
 * selects sticky immersive mode.
 */
@TargetApi(19)
class ImmersiveApi19 extends ImmersiveApi16 {

  ImmersiveApi19(Activity activity, int level, int options, ImmersiveMode.VisibilityListener listener) {
    super(activity, level, options, listener);
  }

  @Override
  protected int getHideFlags() {
    int flags = super.getHideFlags();
    // Immersive flags are added only at exactly level 3, on top of everything level 2 sets.
    if (level == 3) {
      // Option bit 2 set picks sticky mode, where bars reappear only briefly; otherwise plain
      // immersive.
      flags |= (options & 2) != 0
          ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          : View.SYSTEM_UI_FLAG_IMMERSIVE;
    }
    return flags;
  }
}
