/*
 * Picks the watched bit and the base hide flags from the level. Below level 2 it uses low profile
 * for both. From level 2 up it adds hidden navigation to the flags and watches that bit instead.
 */
package app.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * Manages nav bar visibility in API 14 and above.
 */
@TargetApi(14)
class ImmersiveApi14 extends ImmersiveApi11 {

  ImmersiveApi14(Activity activity, int level, int options, ImmersiveMode.VisibilityListener listener) {
    super(activity, level, options, listener);
  }

  protected int getVisibilityFlag() {
    return level >= 2 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE;
  }

  protected int getHideFlags() {
    int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    return level >= 2 ? flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : flags;
  }
}
