/*
 * Looks up SplashActivity's five @BindView views by id, either under the window's decor view or
 * under a given root, and assigns them to the activity's fields; unbind() sets them back to null.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type, and the quoted
    // field name appears in that error.
    target.login = Utils.findRequiredViewAsType(source, R.id.action_login, "field 'login'", Button.class);
    target.register = Utils.findRequiredViewAsType(source, R.id.action_register, "field 'register'", Button.class);
    target.catalogButton = Utils.findRequiredViewAsType(source, R.id.action_catalog, "field 'catalogButton'", Button.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.action_retry, "field 'retryButton'", Button.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Unbinding works once; target is cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login = null;
    target.register = null;
    target.catalogButton = null;
    target.retryButton = null;
    target.loading = null;
  }
}
