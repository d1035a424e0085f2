/*
 * ButterKnife binding that finds the four EditText views by id and assigns them to the dialog's
 * public fields. unbind clears those fields again.
 */
package com.ralsatia.app.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class AddressDialog_ViewBinding implements Unbinder {
  private AddressDialog target;

  public AddressDialog_ViewBinding(AddressDialog target) {
    // Uses the window's decor view as the lookup root, so the dialog's content view must already
    // be set. Otherwise the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public AddressDialog_ViewBinding(AddressDialog target, View source) {
    this.target = target;

    target.street = Utils.findRequiredViewAsType(source, R.id.street, "field 'street'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.cellphone = Utils.findRequiredViewAsType(source, R.id.cellphone, "field 'cellphone'", EditText.class);
    target.reference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'reference'", EditText.class);
  }

  @Override
  public void unbind() {
    AddressDialog target = this.target;
    // Unbinding works once. The first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.street = null;
    target.phone = null;
    target.cellphone = null;
    target.reference = null;
  }
}
