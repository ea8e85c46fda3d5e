/*
 * Links ForgotPassActivity's username field and sign-in button to the inflated views, and unbind()
 * drops those links again. Binding looks each view up by id under the given root and throws if one
 * is missing. A click on the button calls target.Login() through a listener that ignores repeat
 * clicks until the main thread has handled the first one.
 */
package com.zalmemex.dolphin.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.zalmemex.dolphin.R;

public class ForgotPassActivity_ViewBinding implements Unbinder {
  private ForgotPassActivity target;

  private View signinButton;

  public ForgotPassActivity_ViewBinding(ForgotPassActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public ForgotPassActivity_ViewBinding(final ForgotPassActivity target, View source) {
    this.target = target;

    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextInputEditText.class);
    View view = Utils.findRequiredView(source, R.id.signin_button, "method 'Login'");
    this.signinButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Login();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;

    // Clearing the listener releases the anonymous listener's reference to the target activity.
    this.signinButton.setOnClickListener(null);
    this.signinButton = null;
  }
}
