/*
 * Drives immersive mode through the activity's decor view. The constructor registers this object
 * for system UI visibility changes, and apply writes the flags from getHideFlags. Each change
 * callback tests the bit from getVisibilityFlag and calls onChromeHidden when the bit is set or
 * onChromeShown when it is clear.
 */
package app.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

@TargetApi(11)
class ImmersiveApi11 extends ImmersiveMode.ImmersiveStrategy
    implements View.OnSystemUiVisibilityChangeListener {

  final View decorView;

  ImmersiveApi11(Activity activity, int level, int options, ImmersiveMode.VisibilityListener listener) {
    super(activity, level, options, listener);
    decorView = activity.getWindow().getDecorView();
    decorView.setOnSystemUiVisibilityChangeListener(this);
  }

  @Override
  void apply() {
    decorView.setSystemUiVisibility(getHideFlags());
  }

  // The following methods are provided by the API-specific subclasses.
  protected int getVisibilityFlag() {
    throw null;
  }

  protected int getHideFlags() {
    throw null;
  }

  @Override
  public final void onSystemUiVisibilityChange(int visibility) {
    if ((visibility & getVisibilityFlag()) != 0)
      onChromeHidden();
    else
      onChromeShown();
  }

  protected void onChromeHidden() {
    throw null;
  }

  protected void onChromeShown() {
    throw null;
  }
}
