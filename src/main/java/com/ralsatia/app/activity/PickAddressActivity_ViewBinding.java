/*
 * Binds PickAddressActivity's list, toolbar and empty-message views, and wires the add button's
 * click to addAddress through a debouncing listener. The one-argument constructor looks the views
 * up in the window's decor view, so it must run after setContentView. unbind nulls those fields
 * and removes the listener.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class PickAddressActivity_ViewBinding implements Unbinder {
  private PickAddressActivity target;

  /**
   * Kept so that unbind can detach the add button's listener.
   */
  private View view7f0a0053;

  public PickAddressActivity_ViewBinding(PickAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PickAddressActivity_ViewBinding(final PickAddressActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emptyList = Utils.findRequiredViewAsType(source, R.id.message_empty_cart, "field 'emptyList'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addAddress, "method 'addAddress'");
    view7f0a0053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAddress();
      }
    });
  }

  @Override
  public void unbind() {
    PickAddressActivity target = this.target;
    // target doubles as the bound flag: it is nulled below, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.toolbar = null;
    target.emptyList = null;

    view7f0a0053.setOnClickListener(null);
    view7f0a0053 = null;
  }
}
