/*
 * Finds the product dialog's labels, quantity field, plus and minus buttons, save button and image
 * in a view tree and assigns them to the dialog's fields. unbind clears the same 11 fields.
 * Construction does all the binding, and unbind may be called only once.
 */
package com.ralsatia.app.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

@SuppressWarnings("all")
public class ProductDialog_ViewBinding implements Unbinder {
    private ProductDialog target;

    public ProductDialog_ViewBinding(ProductDialog target) {
        // Uses the dialog window's decor view, so the content view must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ProductDialog_ViewBinding(ProductDialog target, View source) {
        this.target = target;

        // Every lookup is required. A missing id or a view of another type throws an
        // IllegalStateException naming the field.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.unitprice = Utils.findRequiredViewAsType(source, R.id.unitPrice, "field 'unitprice'", TextView.class);
        target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
        target.size = Utils.findRequiredViewAsType(source, R.id.unitSize, "field 'size'", TextView.class);
        target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
        target.unitSale = Utils.findRequiredViewAsType(source, R.id.unitSale, "field 'unitSale'", TextView.class);
        target.minus = Utils.findRequiredViewAsType(source, R.id.minus, "field 'minus'", ImageButton.class);
        target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
        target.plus = Utils.findRequiredViewAsType(source, R.id.plus, "field 'plus'", ImageButton.class);
        target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", EditText.class);
        target.imageProduct = Utils.findRequiredViewAsType(source, R.id.imageProduct, "field 'imageProduct'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProductDialog target = this.target;
        // target is nulled before the fields are, so a second unbind fails here instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.unitprice = null;
        target.total = null;
        target.size = null;
        target.code = null;
        target.unitSale = null;
        target.minus = null;
        target.save = null;
        target.plus = null;
        target.quantity = null;
        target.imageProduct = null;
    }
}
