/*
 * Puts MyImageActivity's toolbar and image views into its fields and clears them again on unbind.
 * The one-argument constructor looks both views up in the activity window's decor view. Each
 * lookup fails at once if a view is missing or has another type.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

/**
 * Assigns MyImageActivity's bound views after inflation and clears them on unbind.
 */
public class MyImageActivity_ViewBinding implements Unbinder {
  private MyImageActivity target;

  public MyImageActivity_ViewBinding(MyImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyImageActivity_ViewBinding(MyImageActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyImageActivity target = this.target;
    // A second unbind finds target already null and throws, so a binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.image = null;
  }
}
