/*
 * Assigns the toolbar, e-mail field and send button of ForgotYourPasswordActivity when ButterKnife
 * binds it, and nulls them again in unbind.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

/**
 * Assigns ForgotYourPasswordActivity's bound views after inflation and clears them on unbind.
 */
public class ForgotYourPasswordActivity_ViewBinding implements Unbinder {
  private ForgotYourPasswordActivity target;

  public ForgotYourPasswordActivity_ViewBinding(ForgotYourPasswordActivity target) {
    // The decor view is the search root, so this must follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ForgotYourPasswordActivity_ViewBinding(ForgotYourPasswordActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Throws with the quoted field name when the layout lacks the id or the view is not an
    // EditText.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", Button.class);
  }

  @Override
  public void unbind() {
    ForgotYourPasswordActivity target = this.target;
    // target also serves as the bound flag: once it is cleared, a further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.email = null;
    target.send = null;
  }
}
