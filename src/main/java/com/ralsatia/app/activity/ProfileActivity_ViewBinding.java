/*
 * Binds the thirteen view fields of ProfileActivity to their layout views by id, and clears them
 * again. The one-argument constructor searches from the window's decor view. Each lookup passes a
 * text naming the field, which appears in the error when the view is missing or has another type.
 * unbind nulls its target first, so a second call throws.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Requires setContentView to have run already, since the views are looked up in the window.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.legalName = Utils.findRequiredViewAsType(source, R.id.legal_name, "field 'legalName'", EditText.class);
    target.nit = Utils.findRequiredViewAsType(source, R.id.nit, "field 'nit'", EditText.class);
    target.ci = Utils.findRequiredViewAsType(source, R.id.ci, "field 'ci'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.telephone, "field 'phone'", EditText.class);
    target.cellphone = Utils.findRequiredViewAsType(source, R.id.cellphone, "field 'cellphone'", EditText.class);
    target.complement = Utils.findRequiredViewAsType(source, R.id.complement, "field 'complement'", EditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
    target.changePassword = Utils.findRequiredViewAsType(source, R.id.changePassword, "field 'changePassword'", Button.class);
    target.deleteProfile = Utils.findRequiredViewAsType(source, R.id.delete, "field 'deleteProfile'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", ImageView.class);
    target.documentTypeSpinner = Utils.findRequiredViewAsType(source, R.id.documentType, "field 'documentTypeSpinner'", AppCompatSpinner.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target.name = null;
    target.legalName = null;
    target.nit = null;
    target.ci = null;
    target.email = null;
    target.phone = null;
    target.cellphone = null;
    target.complement = null;
    target.save = null;
    target.changePassword = null;
    target.deleteProfile = null;
    target.backButton = null;
    target.documentTypeSpinner = null;
  }
}
