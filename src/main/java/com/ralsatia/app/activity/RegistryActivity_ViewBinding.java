/*
 * Binds each view field of RegistryActivity to its layout view and clears them again. The
 * two-argument constructor looks up every id under source with ButterKnife's
 * findRequiredViewAsType, which fails when a view is absent or has the wrong type, naming the
 * field in its message. The one-argument form uses the activity's decor view as source. unbind
 * sets every field back to null and can succeed only once.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class RegistryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its already-cleared marker.
   */
  private RegistryActivity target;

  public RegistryActivity_ViewBinding(RegistryActivity target) {
    // The decor view holds the whole window content, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public RegistryActivity_ViewBinding(RegistryActivity target, View source) {
    this.target = target;

    // The fields are public so this class can assign them directly; each description string only
    // labels the field in the failure message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.legalName = Utils.findRequiredViewAsType(source, R.id.legal_name, "field 'legalName'", EditText.class);
    target.nit = Utils.findRequiredViewAsType(source, R.id.nit, "field 'nit'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.phoneInAddress = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneInAddress'", TextView.class);
    target.cellphone = Utils.findRequiredViewAsType(source, R.id.cellphone, "field 'cellphone'", EditText.class);
    target.telephone = Utils.findRequiredViewAsType(source, R.id.telephone, "field 'telephone'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.reference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'reference'", TextView.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
    target.stateSpinner = Utils.findRequiredViewAsType(source, R.id.state, "field 'stateSpinner'", AppCompatSpinner.class);
    target.citySpinner = Utils.findRequiredViewAsType(source, R.id.city, "field 'citySpinner'", AppCompatSpinner.class);
    target.documentTypeSpinner = Utils.findRequiredViewAsType(source, R.id.documentType, "field 'documentTypeSpinner'", AppCompatSpinner.class);
    target.ci = Utils.findRequiredViewAsType(source, R.id.ci, "field 'ci'", EditText.class);
    target.complement = Utils.findRequiredViewAsType(source, R.id.complement, "field 'complement'", EditText.class);
    target.linePassword = Utils.findRequiredViewAsType(source, R.id.linePassword, "field 'linePassword'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RegistryActivity target = this.target;
    // A second call throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled, so the activity holds no view reference
    // after unbind.
    target.scrollView = null;
    target.name = null;
    target.legalName = null;
    target.nit = null;
    target.email = null;
    target.phoneInAddress = null;
    target.cellphone = null;
    target.telephone = null;
    target.address = null;
    target.reference = null;
    target.password = null;
    target.confirmPassword = null;
    target.stateSpinner = null;
    target.citySpinner = null;
    target.documentTypeSpinner = null;
    target.ci = null;
    target.complement = null;
    target.linePassword = null;
  }
}
