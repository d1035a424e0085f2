/*
 * Binds NewAddressActivity's five annotated view fields by id from a root view and sets them back
 * to null on unbind. Unbind only works once.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class NewAddressActivity_ViewBinding implements Unbinder {
    private NewAddressActivity target;

    public NewAddressActivity_ViewBinding(NewAddressActivity target) {
        // Uses the activity window's decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    public NewAddressActivity_ViewBinding(NewAddressActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is missing from the layout or the view has
        // another type.
        target.street = Utils.findRequiredViewAsType(source, R.id.street, "field 'street'", EditText.class);
        target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
        target.cellphone = Utils.findRequiredViewAsType(source, R.id.cellphone, "field 'cellphone'", EditText.class);
        target.reference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'reference'", EditText.class);
        target.legend = Utils.findRequiredViewAsType(source, R.id.legend, "field 'legend'", TextView.class);
    }

    @Override
    public void unbind() {
        NewAddressActivity target = this.target;
        // A second unbind throws, because target was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.street = null;
        target.phone = null;
        target.cellphone = null;
        target.reference = null;
        target.legend = null;
    }
}
