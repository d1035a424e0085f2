/*
 * Puts OrdersHistoryActivity's toolbar, list and empty-message views into its fields and nulls all
 * three on unbind. The one-argument constructor searches the activity window's decor view. Each
 * lookup fails at once when its view is missing or has another type.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

/**
 * Assigns OrdersHistoryActivity's bound views after inflation and clears them on unbind.
 */
public class OrdersHistoryActivity_ViewBinding implements Unbinder {
  private OrdersHistoryActivity target;

  public OrdersHistoryActivity_ViewBinding(OrdersHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrdersHistoryActivity_ViewBinding(OrdersHistoryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    // The quoted field name appears in the failure message when the view cannot be found or cast.
    target.messageEmpty = Utils.findRequiredViewAsType(source, R.id.message_empty_orders, "field 'messageEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    OrdersHistoryActivity target = this.target;
    // Throws on a second unbind, so each binding is cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.list = null;
    target.messageEmpty = null;
  }
}
