/*
 * Created when ButterKnife.bind runs on the activity. The constructor looks up each of the four
 * views by id and stores it in the activity's field, and unbind sets those fields back to null.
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
 * Assigns ChangePasswordActivity's bound views after inflation and clears them on unbind.
 */
public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // The one-argument form searches from the window's decor view, so it must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    // Each lookup throws when the layout lacks the id or the view is not of the requested class;
    // the quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirmPassword, "field 'confirmPassword'", EditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind is refused rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.password = null;
    target.confirmPassword = null;
    target.save = null;
  }
}
