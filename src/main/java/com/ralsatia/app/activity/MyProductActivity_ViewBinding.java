/*
 * Connects MyProductActivity's view fields to the views with matching ids and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the root for all lookups,
 * and each lookup requires the view to exist with the stated type, naming the field in its error.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class MyProductActivity_ViewBinding implements Unbinder {
  private MyProductActivity target;

  public MyProductActivity_ViewBinding(MyProductActivity target) {
    // The content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public MyProductActivity_ViewBinding(MyProductActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.unitprice = Utils.findRequiredViewAsType(source, R.id.unitPrice, "field 'unitprice'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.unitSize, "field 'size'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
    target.unitSale = Utils.findRequiredViewAsType(source, R.id.unitSale, "field 'unitSale'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.minus = Utils.findRequiredViewAsType(source, R.id.minus, "field 'minus'", ImageButton.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
    target.plus = Utils.findRequiredViewAsType(source, R.id.plus, "field 'plus'", ImageButton.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", EditText.class);
    target.recyclerViewGallery = Utils.findRequiredViewAsType(source, R.id.rvgallery, "field 'recyclerViewGallery'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyProductActivity target = this.target;
    // unbind may run only once; a second call throws because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views after unbind.
    target.title = null;
    target.unitprice = null;
    target.total = null;
    target.size = null;
    target.code = null;
    target.unitSale = null;
    target.description = null;
    target.minus = null;
    target.save = null;
    target.plus = null;
    target.quantity = null;
    target.recyclerViewGallery = null;
  }
}
