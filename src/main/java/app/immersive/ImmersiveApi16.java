/*
 * Builds on the API 14 flags. Level 1 and up adds fullscreen, stable layout and fullscreen layout.
 * Level 2 and up also adds hide-navigation layout, so level 2 sets six bits in all, while level 0
 * keeps only low profile.
 */
package app.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * Adds status bar and layout flags on API 16 and hides or shows the action
 * bar together with the system bars.
 */
@TargetApi(16)
class ImmersiveApi16 extends ImmersiveApi14 {

  ImmersiveApi16(Activity activity, int level, int options, ImmersiveMode.VisibilityListener listener) {
    super(activity, level, options, listener);
  }

  @Override
  protected int getHideFlags() {
    int flags = super.getHideFlags();
    if (level >= 1) {
      flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
    return level >= 2 ? flags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : flags;
  }

  @Override
  protected void onChromeHidden() {
    // Only at level 0 is the action bar hidden by hand. getActionBar is null-checked because it
    // can be null for activities without one.
    if (level == 0 && activity.getActionBar() != null)
      activity.getActionBar().hide();
    setChromeVisible(false);
  }

  @Override
  protected void onChromeShown() {
    if (level == 0 && activity.getActionBar() != null)
      activity.getActionBar().show();
    setChromeVisible(true);
  }
}
