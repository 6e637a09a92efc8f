/*
 * Binds ProfileSwitcherFragment's view fields to views found by id in the inflated layout, and
 * wires the manage button's click to onManageProfileClick. The constructor looks up each required
 * view and casts it to the field's type. unbind can be called once; it nulls every field and
 * removes the click listener.
 */
package com.belvilio.kai.ui.fragments.wizard;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.mindorks.placeholderview.PlaceHolderView;

public class ProfileSwitcherFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private ProfileSwitcherFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same button it was set on.
   */
  private View manageProfileView;

  @UiThread
  public ProfileSwitcherFragment_ViewBinding(final ProfileSwitcherFragment target,
      View source) {
    this.target = target;

    View view;
    target.placeHolderView = Utils.findRequiredViewAsType(source, R.id.phv_profile_switcher, "field 'placeHolderView'", PlaceHolderView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.ps_loading, "field 'progress'", FrameLayout.class);
    // Looked up once and used both for the field cast and for the click listener; the description
    // string names the field and method in the failure when the id is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.btn_ps_manage, "field 'btnManageProfile' and method 'onManageProfileClick'");
    target.btnManageProfile = Utils.castView(view, R.id.btn_ps_manage, "field 'btnManageProfile'", CircularProgressButton.class);
    manageProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManageProfileClick();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileSwitcherFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeHolderView = null;
    target.progress = null;
    target.btnManageProfile = null;
    target.tvTitle = null;
    target.rootContainer = null;

    manageProfileView.setOnClickListener(null);
    manageProfileView = null;
  }
}
