/*
 * Dialog with four address text fields (street, phone, cellphone, reference) that ButterKnife
 * fills through the matching binding class. It also holds an Address to edit, set with setAddress,
 * and an OnCompleted callback set by the caller.
 */
package com.ralsatia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.app.Address;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class AddressDialog extends Dialog
{
    private Context context;

    @BindView(R.id.street)
    public EditText street;

    @BindView(R.id.phone)
    public EditText phone;

    @BindView(R.id.cellphone)
    public EditText cellphone;

    @BindView(R.id.reference)
    public EditText reference;

    /**
     * Starts as a new empty Address, so a value exists even if setAddress is never called.
     * setAddress stores the caller's own object in its place.
     */
    private Address address = new Address();

    private GoogleMap map;

    private DialogInterface.OnClickListener listener;

    private ScrollView scrollView;


    private Marker marker = null;

    private LatLng position = null;

    private OnCompleted onCompletedListener;

    public AddressDialog(Context context)
    {
        super(context);
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * The callback receives an Address and returns an Address.
     */
    public interface OnCompleted {
        Address callback(Address address);
    }

    public void setOnCompletedListener(OnCompleted onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public void show () {
        super.show();
    }
}
