/*
 * Connects MyCartActivity's five bound views to their layout ids when ButterKnife binds the
 * activity, and detaches them in unbind. No click handlers are attached here, because the activity
 * sets its own listeners in code.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

/**
 * Assigns MyCartActivity's bound views after inflation and clears them on unbind.
 */
public class MyCartActivity_ViewBinding implements Unbinder {
  private MyCartActivity target;

  public MyCartActivity_ViewBinding(MyCartActivity target) {
    // Uses the window's decor view, so it must run after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public MyCartActivity_ViewBinding(MyCartActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
    target.checkout = Utils.findRequiredViewAsType(source, R.id.checkout, "field 'checkout'", Button.class);
    // The field and id names differ here; the quoted text carries the field name into the error
    // for a missing view.
    target.messageEmptyCart = Utils.findRequiredViewAsType(source, R.id.message_empty_cart, "field 'messageEmptyCart'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCartActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.list = null;
    target.total = null;
    target.checkout = null;
    target.messageEmptyCart = null;
  }
}
