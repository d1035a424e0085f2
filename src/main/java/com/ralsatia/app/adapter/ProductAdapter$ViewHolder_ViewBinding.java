/*
 * Connects the nine views of a product row layout to the matching fields of a
 * ProductAdapter.ViewHolder, and disconnects them again. The constructor finds each view by id in
 * the inflated row and casts it to the field's type, failing at once if a view is missing. unbind
 * nulls all nine fields and the holder reference, so the holder no longer holds the row's views.
 */
package com.ralsatia.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class ProductAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProductAdapter.ViewHolder target;

  public ProductAdapter$ViewHolder_ViewBinding(ProductAdapter.ViewHolder target, View source) {
    this.target = target;

    // The string argument only names the field in the error raised when the id is absent or the
    // view has another class.
    target.myTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'myTextView'", TextView.class);
    target.subText = Utils.findRequiredViewAsType(source, R.id.subText, "field 'subText'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextView.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", TextView.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.controls, "field 'controls'", LinearLayout.class);
    target.addedToCart = Utils.findRequiredViewAsType(source, R.id.addedToCart, "field 'addedToCart'", TableRow.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.infoBtn, "field 'infoBtn'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ProductAdapter.ViewHolder target = this.target;
    // target is cleared first, so a repeated unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myTextView = null;
    target.subText = null;
    target.price = null;
    target.quantity = null;
    target.remove = null;
    target.controls = null;
    target.addedToCart = null;
    target.image = null;
    target.infoBtn = null;
  }
}
