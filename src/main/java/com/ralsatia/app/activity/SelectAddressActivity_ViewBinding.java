/*
 * Binds SelectAddressActivity's annotated view fields to the views with matching ids in its
 * window, and clears them again on unbind.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class SelectAddressActivity_ViewBinding implements Unbinder {
    private SelectAddressActivity target;

    /**
     * Uses the window's decor view as the root to search, so every view in the layout can be
     * found.
     */
    public SelectAddressActivity_ViewBinding(SelectAddressActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws if the id is missing or the view has another type, so a layout change
     * fails at binding time.
     */
    public SelectAddressActivity_ViewBinding(SelectAddressActivity target, View source) {
        this.target = target;

        target.street = Utils.findRequiredViewAsType(source, R.id.street, "field 'street'", EditText.class);
        target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
        target.cellphone = Utils.findRequiredViewAsType(source, R.id.cellphone, "field 'cellphone'", EditText.class);
        target.reference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'reference'", EditText.class);
        target.legend = Utils.findRequiredViewAsType(source, R.id.legend, "field 'legend'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        SelectAddressActivity target = this.target;
        // Unbinding twice throws, since the first call already dropped the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.street = null;
        target.phone = null;
        target.cellphone = null;
        target.reference = null;
        target.legend = null;
        target.toolbar = null;
    }
}
