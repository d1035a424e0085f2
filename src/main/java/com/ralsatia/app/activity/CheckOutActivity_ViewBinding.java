/*
 * Built by ButterKnife when CheckOutActivity binds its layout. It looks up eleven views into the
 * activity's fields and attaches click handlers to two more views, which call the activity's
 * methods. unbind reverses both steps by nulling the fields and detaching the handlers, and it may
 * run only once.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.app.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Fills the bound view fields of CheckOutActivity from its layout and sends clicks on the confirm
 * and address buttons to confirmOrder and selectAddress.
 */
public class CheckOutActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; it also acts as the flag that detects a second unbind.
   */
  private CheckOutActivity target;

  private View viewConfirmOrder;

  private View viewSelectAddress;

  public CheckOutActivity_ViewBinding(CheckOutActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners below can call its methods.
   */
  public CheckOutActivity_ViewBinding(final CheckOutActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.deliveryType = Utils.findRequiredViewAsType(source, R.id.deliveryType, "field 'deliveryType'", RadioGroup.class);
    target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", CheckBox.class);
    target.officeGroup = Utils.findRequiredViewAsType(source, R.id.officeGroup, "field 'officeGroup'", RadioGroup.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.document = Utils.findRequiredViewAsType(source, R.id.document, "field 'document'", TextInputEditText.class);
    target.nit = Utils.findRequiredViewAsType(source, R.id.nit, "field 'nit'", TextInputEditText.class);
    target.reference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'reference'", TextView.class);
    target.complement = Utils.findRequiredViewAsType(source, R.id.complement, "field 'complement'", TextInputEditText.class);
    target.documentTypeSpinner = Utils.findRequiredViewAsType(source, R.id.documentTypeSpinner, "field 'documentTypeSpinner'", AppCompatSpinner.class);
    target.street = Utils.findRequiredViewAsType(source, R.id.street, "field 'street'", TextView.class);
    // findRequiredView takes no type because only a click target is needed; the quoted text names
    // the bound method in the error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.confirmOrder, "method 'confirmOrder'");
    // Each clicked view is kept so unbind can remove its listener.
    viewConfirmOrder = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread's next
    // pass, so a fast double tap calls confirmOrder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectAddress, "method 'selectAddress'");
    viewSelectAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAddress();
      }
    });
  }

  @Override
  public void unbind() {
    CheckOutActivity target = this.target;
    // Calling unbind twice throws here instead of failing later on the nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected after the activity is gone. The activity
    // must not read these fields after this point.
    target.toolbar = null;
    target.deliveryType = null;
    target.credit = null;
    target.officeGroup = null;
    target.phone = null;
    target.document = null;
    target.nit = null;
    target.reference = null;
    target.complement = null;
    target.documentTypeSpinner = null;
    target.street = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    viewConfirmOrder.setOnClickListener(null);
    viewConfirmOrder = null;
    viewSelectAddress.setOnClickListener(null);
    viewSelectAddress = null;
  }
}
