/*
 * Binds the brand header row's two views onto a ProductAdapter.HeaderHolder and releases them
 * later. The constructor finds brandName and brandIcon in the row view and assigns them to the
 * holder; unbind clears both fields and drops the holder.
 */
package com.ralsatia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class ProductAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private ProductAdapter.HeaderHolder target;

  public ProductAdapter$HeaderHolder_ViewBinding(ProductAdapter.HeaderHolder target, View source) {
    this.target = target;

    target.brandName = Utils.findRequiredViewAsType(source, R.id.brandName, "field 'brandName'", TextView.class);
    target.brandIcon = Utils.findRequiredViewAsType(source, R.id.brandIcon, "field 'brandIcon'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ProductAdapter.HeaderHolder target = this.target;
    // A second unbind call finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandName = null;
    target.brandIcon = null;
  }
}
