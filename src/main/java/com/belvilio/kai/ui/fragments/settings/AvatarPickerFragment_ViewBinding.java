package com.belvilio.kai.ui.fragments.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvilio.kai.R;
import com.mindorks.placeholderview.PlaceHolderView;

/**
 * Attaches the bound view to AvatarPickerFragment; the fragment never keeps the Unbinder, so
 * unbind is not called from it.
 */
public class AvatarPickerFragment_ViewBinding implements Unbinder {
  private AvatarPickerFragment target;

  @UiThread
  public AvatarPickerFragment_ViewBinding(AvatarPickerFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks phv_avatar_switcher or it is not a PlaceHolderView.
    target.avatarContainerView = Utils.findRequiredViewAsType(source, R.id.phv_avatar_switcher, "field 'avatarContainerView'", PlaceHolderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarPickerFragment target = this.target;
    // unbind may run only once; a second call fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarContainerView = null;
  }
}
