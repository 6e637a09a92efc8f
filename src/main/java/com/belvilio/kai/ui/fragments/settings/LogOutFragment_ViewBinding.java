/*
 * Links LogOutFragment's btnLogout field to the btn_logout view and routes that view's clicks to
 * proceedToLogout through a debouncing listener. unbind clears the field, removes the listener and
 * can run only once.
 */
package com.belvilio.kai.ui.fragments.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;

public class LogOutFragment_ViewBinding implements Unbinder {
  private LogOutFragment target;

  /**
   * Held separately from target.btnLogout so unbind can still remove the click listener after the
   * target reference is dropped.
   */
  private View btnLogoutView;

  @UiThread
  public LogOutFragment_ViewBinding(final LogOutFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method, so the failure message names both.
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'proceedToLogout'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", CircularProgressButton.class);
    btnLogoutView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not send two logout requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.proceedToLogout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogOutFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogout = null;

    // Removes the listener so the view no longer calls into the fragment after unbinding.
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
