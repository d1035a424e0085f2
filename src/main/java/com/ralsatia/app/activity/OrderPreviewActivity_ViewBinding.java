/*
 * Connects the view fields of OrderPreviewActivity to views in a layout by id, and clears them
 * again on unbind. The one-argument constructor searches the activity's window decor view, while
 * the two-argument one searches the given view.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class OrderPreviewActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind and set to null there, which makes any second unbind throw.
     */
    private OrderPreviewActivity target;

    public OrderPreviewActivity_ViewBinding(OrderPreviewActivity target) {
        // Must be called after setContentView, since only then does the decor view contain the
        // inflated layout.
        this(target, target.getWindow().getDecorView());
    }

    public OrderPreviewActivity_ViewBinding(OrderPreviewActivity target, View source) {
        this.target = target;

        // Each lookup requires a view with that id and type; if it fails, the quoted field name
        // goes into the exception message.
        target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.deliveryDate = Utils.findRequiredViewAsType(source, R.id.deliveryDate, "field 'deliveryDate'", TextView.class);
        target.paymentType = Utils.findRequiredViewAsType(source, R.id.paymentType, "field 'paymentType'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.corporateName = Utils.findRequiredViewAsType(source, R.id.corporateName, "field 'corporateName'", TextView.class);
        target.document = Utils.findRequiredViewAsType(source, R.id.document, "field 'document'", TextView.class);
        target.complement = Utils.findRequiredViewAsType(source, R.id.complement, "field 'complement'", TextView.class);
        target.documentTypeName = Utils.findRequiredViewAsType(source, R.id.documentTypeName, "field 'documentTypeName'", TextView.class);
    }

    @Override
    public void unbind() {
        OrderPreviewActivity target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.state = null;
        target.date = null;
        target.deliveryDate = null;
        target.paymentType = null;
        target.list = null;
        target.toolbar = null;
        target.corporateName = null;
        target.document = null;
        target.complement = null;
        target.documentTypeName = null;
    }
}
