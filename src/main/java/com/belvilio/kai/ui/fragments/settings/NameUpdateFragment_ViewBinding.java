/*
 * Fills NameUpdateFragment's txtUserName, txtTitle and back fields from views found by id under
 * the given root. Construction fails if any view is absent or of a different type, and unbind
 * nulls all three fields and can run only once.
 */
package com.belvilio.kai.ui.fragments.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvilio.kai.R;

public class NameUpdateFragment_ViewBinding implements Unbinder {
  private NameUpdateFragment target;

  @UiThread
  public NameUpdateFragment_ViewBinding(NameUpdateFragment target, View source) {
    this.target = target;

    // Lookups run in this order, and the first missing or wrongly typed view throws with its field
    // named in the message.
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'txtUserName'", EditText.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'txtTitle'", TextView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", AppCompatImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NameUpdateFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so the fragment must not use them until it binds again.
    target.txtUserName = null;
    target.txtTitle = null;
    target.back = null;
  }
}
