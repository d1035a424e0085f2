/*
 * Lets the user fix a delivery address on a Google map, fill in its street, phones and reference,
 * and then store it as the default address before opening MainActivity. onCreate clears the fields
 * and wires the buttons. The map arrives later in initMap, which draws a marker for any
 * coordinates the address already holds and turns on the location layer. Saving copies the fields
 * and the marker into the shared address object. A typed address is posted to the service in the
 * background first; one picked in PickAddressActivity is not. confirmAddress then ends the flow,
 * and refusing location access closes the screen.
 */
package com.ralsatia.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.dialog.PromotionDialog;
import com.ralsatia.app.dialog.YesNoAlertDialog;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.FieldValidator;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

public class SelectAddressActivity extends AppCompatActivity {

    @BindView(R.id.street)
    public EditText street;
    @BindView(R.id.phone)
    public EditText phone;
    @BindView(R.id.cellphone)
    public EditText cellphone;
    @BindView(R.id.reference)
    public EditText reference;
    @BindView(R.id.legend)
    public TextView legend;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    /**
     * Request code for PickAddressActivity; it shares the value 101 with
     * PERMISSION_MY_LOCATION_FEATURES, but activity results and permission results arrive through
     * separate callbacks, so the two do not collide.
     */
    public static final int RESULT_ADDRESS = 101;
    public static final String KEY_PROMOTIONS = "PROMOTIONS";
    public static final int PERMISSION_MY_LOCATION_FEATURES = 101;
    public static final int PERMISSION_MY_POSITION = 500;

    ProgressDialog loading;
    private GoogleMap map;
    /**
     * Last marker placed on the map; saving refuses to continue while it is null.
     */
    private Marker marker = null;
    /**
     * Most recent point from a map tap, the stored address or the device; once non-null, the
     * location-change listener stops moving the camera.
     */
    private LatLng position = null;
    private List<Promotion> promotions = new ArrayList<>();
    private PromotionDialog promotionDialog;
    /**
     * Shared address that save fills from the form, that sendAddress replaces with the server's
     * copy and that onActivityResult replaces with the picked one.
     */
    private Address address = new Address();
    private String errorMessage;
    /**
     * True for an address typed on this screen, which must be posted; false once an existing
     * address was picked, so save goes straight to confirmAddress.
     */
    private boolean sendToServer = true;
    /**
     * Keeps getPosition and initMyLocationFeatures from stacking two permission dialogs when both
     * find the permission missing.
     */
    private boolean dialogOpen = false;

    /**
     * Shows a yes/no explanation first; requestCode tells onRequestPermissionsResult which caller
     * to resume.
     */
    private void askPermission(int requestCode) {
        if (!dialogOpen) {
            dialogOpen = true;
            YesNoAlertDialog.show(SelectAddressActivity.this, R.string.question_request_location, R.drawable.ic_location_on_black_256dp, false, answer -> {
                dialogOpen = false;
                if (answer) {
                    // Below Android M, permissions are granted at install, so a yes answer needs
                    // no runtime request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                    }
                } else {
                    // A no answer closes the screen, because an address cannot be placed without
                    // location.
                    finish();
                }
            });
        }
    }

    /**
     * Shows the delivery note when the address carries a cost, and in either branch stores the
     * address as default, opens MainActivity and finishes.
     */
    @SuppressLint("SimpleDateFormat")
    private void confirmAddress() {
        if (this.address.getCost() != null) {
            // The note holds placeholders: _MONTO_ becomes the formatted cost and _FECHA_ the
            // delivery date as two-digit day, two-digit month and four-digit year.
            String notes = this.address.getNote()
                    .replace("_MONTO_", Util.formatDouble(this.address.getCost()))
                    .replace("_FECHA_", new SimpleDateFormat("dd/MM/yyyy").format(this.address.getDeliveryDate()));
            // Saving waits until the user dismisses the note, so the cost is always seen before
            // leaving.
            ErrorMessageDialog.show(this, notes, getString(R.string.accept), answer -> {
                AddressPreferences.setDefault(this, this.address);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            });
        } else {
            AddressPreferences.setDefault(this, this.address);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Centers the camera on the device's last known location unless the address already has
     * coordinates; runs on every resume.
     */
    private void getPosition() {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks only when both permissions are denied; either one granted is enough to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            askPermission(PERMISSION_MY_POSITION);
            return;
        }
        // A position cached earlier re-centers the camera at once, before the asynchronous lookup
        // below answers.
        if (position != null) {
            if (!hasPositionSeted()) {
                moveCamera(position);
            }
        }
        // The last location can be null, for example when no fix exists yet; the camera is then
        // left where it is.
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {
                        position = new LatLng(location.getLatitude(), location.getLongitude());
                        Log.e("ralsatiaApp", "myLocation updated set");
                        if (!hasPositionSeted()) {
                            moveCamera(position);
                        }
                    }
                })
                .addOnFailureListener(e -> Log.e("ralsatiaApp", e.getMessage(), e));
    }

    /**
     * Zero counts as unset, so latitude 0.0 with longitude -58.0 returns false, the same as null
     * coordinates.
     */
    private boolean hasPositionSeted() {
        if (this.address == null) {
            return false;
        }
        return this.address.getLatitude() != null && this.address.getLongitude() != null && this.address.getLatitude() != 0 && this.address.getLongitude() != 0;
    }

    /**
     * Map setup is asynchronous, so the save and select buttons can be pressed before initMap has
     * run.
     */
    private void init() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> initMap(googleMap));

        findViewById(R.id.save).setOnClickListener(v -> {
            // Only the street is required; phones and reference may be left empty.
            if (FieldValidator.areCorrectFields(new EditText[]{street})) {
                phone.setError(null);
                cellphone.setError(null);
                address.setReference(reference.getText().toString());
                // An empty or non-numeric phone throws NumberFormatException and is stored as 0,
                // for example "" becomes 0L; loadAddress treats 0 as blank.
                try {
                    address.setCellphone(Long.parseLong(cellphone.getText().toString()));
                } catch (Exception ignored) {
                    address.setCellphone(0L);
                }
                try {
                    address.setTelephone(Long.parseLong(phone.getText().toString()));
                } catch (Exception ignored) {
                    address.setTelephone(0L);
                }
                address.setDescription(street.getText().toString());
                // Coordinates come only from the marker, so an address without a tapped or loaded
                // point is rejected with a prompt.
                if (marker != null && marker.getPosition() != null) {
                    address.setLatitude(marker.getPosition().latitude);
                    address.setLongitude(marker.getPosition().longitude);
                    // The login is attached only when a client is stored; otherwise the address
                    // keeps whatever login it already had.
                    Client client = ClientPreferences.get(this);
                    if (client != null) {
                        address.setLogin(client.getLogin());
                    }
                    if (sendToServer) {
                        sendAddress();
                    } else {
                        confirmAddress();
                    }
                } else {
                    ErrorMessageDialog.show(this, getString(R.string.question_request_location), getString(R.string.accept));
                }
            }
        });
        // Opens the picker in return-address mode without its "new" option; the choice comes back
        // through onActivityResult.
        findViewById(R.id.select).setOnClickListener(v -> {
            Intent intent = new Intent(this, PickAddressActivity.class);
            intent.putExtra(PickAddressActivity.KEY_ACTION_REQUIRED, PickAddressActivity.ACTION_RETURN_ADDRESS);
            intent.putExtra("show_new", false);
            startActivityForResult(intent, RESULT_ADDRESS);
        });
    }

    /**
     * The map may be null when Play services cannot provide one; the screen then only shows a
     * toast and has no location features.
     */
    private void initMap(GoogleMap googleMap) {
        this.map = googleMap;
        if (map == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.message_no_map), Toast.LENGTH_SHORT).show();
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // A tap clears every overlay before drawing the new marker, so only one marker exists,
            // and hides the legend once a point is chosen.
            map.setOnMapClickListener(latLng -> {
                map.clear();
                setMarker(new LatLng(latLng.latitude, latLng.longitude));
                position = latLng;
                legend.setVisibility(View.GONE);
            });

            // Draws the stored address at zoom 14 when it already has non-zero coordinates, using
            // the same rule as hasPositionSeted.
            if (address != null) {
                try {
                    map.clear();
                    if (address.getLongitude() != null &&
                            address.getLatitude() != null &&
                            address.getLongitude() != 0 &&
                            address.getLatitude() != 0) {
                        position = new LatLng(address.getLatitude(), address.getLongitude());
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                        setMarker(position);
                        legend.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            initMyLocationFeatures();
        }
    }

    /**
     * Turns on the blue-dot layer; the listener uses only the first non-zero fix and leaves the
     * camera alone when the address has coordinates.
     */
    private void initMyLocationFeatures() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            askPermission(PERMISSION_MY_LOCATION_FEATURES);
        } else {
            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener(location -> {
                if (position == null) {
                    if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                        position = new LatLng(location.getLatitude(), location.getLongitude());
                        if (!hasPositionSeted()) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies a picked address into the form and onto the map.
     */
    private void loadAddress() {
        try {
            // Zero phones are the save-time default for empty input, so they are left out instead
            // of showing "0".
            if (address.getTelephone() != null && address.getTelephone() != 0) {
                phone.setText(String.valueOf(address.getTelephone().toString()));
            }
            if (address.getCellphone() != null && address.getCellphone() != 0) {
                cellphone.setText(String.valueOf(address.getCellphone().toString()));
            }
            reference.setText(address.getReference());
            street.setText(address.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the map has not arrived yet, map is null; the exception is caught and printed and
            // no marker is drawn here, but initMap later draws it from the same address.
            map.clear();
            if (address.getLongitude() != null &&
                    address.getLatitude() != null &&
                    address.getLongitude() != 0 &&
                    address.getLatitude() != 0) {
                position = new LatLng(address.getLatitude(), address.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                setMarker(position);
                legend.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom 14 matches every other camera move on this screen; calls made before the map exists are
     * only logged.
     */
    private void moveCamera(LatLng latLng) {
        Log.d("ralsatiaApp", "Location : " + latLng.toString());
        if(map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }

    /**
     * Starts the form empty so no leftover text from the layout is saved.
     */
    private void resetValues() {
        reference.setText("");
        phone.setText("");
        cellphone.setText("");
        street.setText("");
    }

    /**
     * Runs on a background thread behind a "saving" progress dialog and reports the outcome as an
     * HTTP status code to the post listener.
     */
    private void sendAddress() {
        ProgressAsync<Integer, Void> progressAsync;
        progressAsync = new ProgressAsync<>(this, getString(R.string.saving));
        progressAsync.setOnBackgroundListener(value -> {
            try {
                Service service = new Service(this);
                // An expired token returns 401, which sends the user to login instead of posting.
                if (!service.isValidToken())
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                Client client = ClientPreferences.get(this);
                // After posting, the list is searched for an item with equal description and
                // reference; when none matches, get() throws NoSuchElementException, which the
                // catch turns into 500 with its message.
                service.postAddress(address);
                // Reload the stored address matching the one just sent
                address = StreamSupport.stream(service.getAddress(client.getLogin()))
                        .filter(item ->
                                item.getDescription().equals(address.getDescription()) &&
                                        item.getReference().equals(address.getReference())).findAny().get();
                return HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
                errorMessage = e.getMessage();
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        });
        // 401 opens login, 500 shows the stored message, and anything else (only 200 here)
        // continues to confirmAddress.
        progressAsync.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else if (result == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                ErrorMessageDialog.show(this, errorMessage, getString(R.string.ok));
            } else {
                confirmAddress();
            }
        });
        // The serial executor runs queued tasks one after another, so two quick saves do not post
        // at the same time.
        progressAsync.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Adds a marker without clearing the map, so callers clear first to keep a single marker.
     */
    private void setMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker))
                .position(latLng)
                .title(getString(R.string.address));
        marker = map.addMarker(markerOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a "selected" extra changes anything; cancelling keeps the
        // current form and address.
        if (requestCode == RESULT_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("selected")) {
                    // A picked address already exists on the server, so save skips posting it.
                    sendToServer = false;
                    address = (Address) data.getSerializableExtra("selected");
                    Log.d("ralsatiaApp", address.getDescription());
                    loadAddress();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_select_address);
        ButterKnife.bind(this);
        // Alpha 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        setTitle(R.string.confirm_title);
        // Starts empty so the error dialog never receives a null message.
        errorMessage = "";
        resetValues();
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map's location layer asked for the permission: with it granted, it starts now.
        if (requestCode == PERMISSION_MY_LOCATION_FEATURES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) initMyLocationFeatures();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPosition();
    }
}
