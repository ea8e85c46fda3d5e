/*
 * Connects ChangePassActivity to its layout: the constructor finds the three password fields and
 * the change button under a source view and assigns them into the activity, and a click on the
 * button calls ChangePassword. unbind reverses this by clearing the fields and the listener, and
 * it may run only once.
 */
package com.zalmemex.dolphin.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.zalmemex.dolphin.R;

public class ChangePassActivity_ViewBinding implements Unbinder {
  private ChangePassActivity target;

  private View changePassButton;

  public ChangePassActivity_ViewBinding(ChangePassActivity target) {
    // This form searches from the window's decor view, so it must run after the activity has set
    // its content view.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePassActivity_ViewBinding(final ChangePassActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type, so a
    // layout mismatch fails at bind time rather than on first use.
    target.oldpassword = Utils.findRequiredViewAsType(source, R.id.oldpassword, "field 'oldpassword'", TextInputEditText.class);
    target.newpassword = Utils.findRequiredViewAsType(source, R.id.newpassword, "field 'newpassword'", TextInputEditText.class);
    target.confpassword = Utils.findRequiredViewAsType(source, R.id.confpassword, "field 'confpassword'", TextInputEditText.class);
    View view = Utils.findRequiredView(source, R.id.change_pass_button, "method 'ChangePassword'");
    this.changePassButton = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap cannot
    // start two password requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ChangePassword();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePassActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldpassword = null;
    target.newpassword = null;
    target.confpassword = null;

    this.changePassButton.setOnClickListener(null);
    this.changePassButton = null;
  }
}
