/*
 * Collects a street description, a reference and phone numbers, and takes a point picked on a map,
 * then either posts the result to the server or hands it back to the caller. onCreate reads the
 * address to edit and the default phones from the intent, and init fills the form and requests the
 * map asynchronously. initMap draws any saved coordinates and then starts the location permission
 * flow, which ends in enableLocationOnMap. The Save handler copies the fields and the marker
 * position into the shared address field. It then either runs sendAddress or returns the address
 * at once, depending on KEY_SEND_TO_SERVER.
 */
package com.ralsatia.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.data.ClientPreferences;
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
import com.google.android.gms.tasks.OnSuccessListener;

import java.net.HttpURLConnection;

/**
 * Activity responsible for managing the creation and editing of addresses.
 * Includes a Google Maps integration for selecting a location.
 */
public class NewAddressActivity extends AppCompatActivity {

    /**
     * Has the same value, 101, as LOCATION_PERMISSION_REQUEST_CODE, so onRequestPermissionsResult
     * treats a result carrying either code alike.
     */
    public static final int PERMISSION_MY_LOCATION_FEATURES = 101;
    /**
     * Extra holding a serializable Address; its phones, texts and nonzero coordinates prefill the
     * form and place the initial marker.
     */
    public static final String KEY_ADDRESS_TO_EDIT = "address_template";
    /**
     * Result key used only when sendToServer is false; the server path returns the address under
     * "new_address" instead.
     */
    public static final String KEY_ADDRESS_SELECTED = "address_selected";
    /**
     * String extras written into the phone fields after resetValues; init later overwrites them
     * with the edited address's nonzero numbers.
     */
    public static final String KEY_DEFAULT_CELLPHONE = "address_cellphone";
    public static final String KEY_DEFAULT_PHONE = "address_phone";
    public static final String KEY_DISPLAY_DELETE_BUTTON = "require_delete_button";
    /**
     * Boolean extra, true when absent; false hides the phone row and returns the address without
     * posting it.
     */
    public static final String KEY_SEND_TO_SERVER = "require_sent";
    public static final int PERMISSION_MY_POSITION = 500;
    /**
     * Passed to every requestPermissions call here and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 101;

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

    ProgressDialog loading;

    /**
     * Holds the form's state; replaced in onCreate and filled by the Save handler just before it
     * is sent or returned.
     */
    private Address address = new Address();
    private GoogleMap map;
    /**
     * The single marker on the map; Save refuses to continue while this is null and reads the
     * coordinates from it.
     */
    private Marker marker = null;
    /**
     * Set from the saved address, a tap, or the last known location; once non-null, the
     * last-location callback no longer moves the map.
     */
    private LatLng position = null;
    private boolean sendToServer = true;
    private boolean dialogOpen = false;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private String errorMessage;
    /**
     * Set when the permission request is denied, so onResume rechecks after the user comes back
     * from the settings screen.
     */
    private boolean isPermissionDenied = false;

    /**
     * Removes any previous marker first, so at most one marker stays on the map, then hides the
     * hint legend and zooms to level 14.
     */
    private void addMarkerAtLocation(LatLng location) {
        if (marker != null) {
            marker.remove();
        }
        legend.setVisibility(View.GONE);
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker))
                .position(new LatLng(location.latitude, location.longitude))
                .title(getString(R.string.address));
        marker = map.addMarker(markerOptions);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
    }

    /**
     * Three outcomes: already granted goes straight to the map, a needed rationale shows the
     * explanation dialog, otherwise the system prompt is shown.
     */
    private void checkLocationPermissionAndFetchLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionExplanationDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            enableLocationOnMap();
        }
    }

    private boolean checkedPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each caller reaches this only after confirming that fine location is granted: the permission
     * check, the granted branch of the result, or onResume.
     */
    @SuppressLint("MissingPermission")
    private void enableLocationOnMap() {
        // While the map has not been delivered yet, the method does nothing.
        if (map != null) {
            map.setMyLocationEnabled(true);
            // Redraws a saved point through addMarkerAtLocation, which removes the marker initMap
            // placed, so it is not drawn twice.
            if (position != null) addMarkerAtLocation(position);
            // Replaces the click listener set in initMap: from here on a tap moves the marker, or
            // places one while none exists.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Only the marker moves here; position keeps its old value, and Save reads the
                    // marker, not position.
                    if (marker != null) marker.setPosition(latLng);
                    else addMarkerAtLocation(latLng);
                }
            });
            // A null last location, such as right after a reboot or with location off, leaves the
            // map and marker unchanged, and so does a position already set (a saved address).
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null && position == null) {
                                position = new LatLng(location.getLatitude(), location.getLongitude());
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
                                addMarkerAtLocation(position);
                            }
                        }
                    });
        }
    }

    /**
     * The map arrives later through getMapAsync, so the Save handler and the field filling below
     * run before initMap.
     */
    private void init() {
        ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(map -> initMap(map));

        findViewById(R.id.save).setOnClickListener(v -> {
            // Only the street field is required; phones and reference may stay empty.
            if (FieldValidator.areCorrectFields(new EditText[]{street})) {
                phone.setError(null);
                cellphone.setError(null);
                address.setReference(reference.getText().toString());
                // Empty or non-numeric input, for example "" throwing NumberFormatException, is
                // stored as 0, which the filling code below treats as no number.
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
                // Saving requires a placed marker; otherwise a dialog asks for a location and
                // nothing is stored or sent.
                if (this.marker == null || this.marker.getPosition() == null) {
                    ErrorMessageDialog.show(this, getString(R.string.question_request_location), getString(R.string.accept));
                } else {
                    address.setLatitude(this.marker.getPosition().latitude);
                    address.setLongitude(this.marker.getPosition().longitude);
                    // The login is attached only when a client is stored in preferences.
                    Client cliente = ClientPreferences.get(this);
                    if (cliente != null) address.setLogin(cliente.getLogin());
                    if (sendToServer) sendAddress();
                    else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_ADDRESS_SELECTED, address);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        if (address != null) {
            try {
                // Null or 0 numbers leave the field as it was, so an intent default survives
                // unless the edited address has a real number.
                if (address.getTelephone() != null && address.getTelephone() != 0)
                    phone.setText(String.valueOf(address.getTelephone().toString()));
                if (address.getCellphone() != null && address.getCellphone() != 0)
                    cellphone.setText(String.valueOf(address.getCellphone().toString()));

                reference.setText(address.getReference());
                street.setText(address.getDescription());
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Runs once the map is ready; a null map only shows a toast and skips both the marker setup
     * and the permission flow.
     */
    private void initMap(GoogleMap map) {
        this.map = map;
        if (this.map == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.message_no_map), Toast.LENGTH_SHORT).show();
        } else {
            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // First-stage tap handler: clears everything drawn, places a fresh marker and records
            // the point; enableLocationOnMap replaces it after permission.
            this.map.setOnMapClickListener(latLng -> {
                this.map.clear();
                setMarker(new LatLng(latLng.latitude, latLng.longitude));
                position = latLng;
                legend.setVisibility(View.GONE);
            });
            if (address != null) {
                try {
                    this.map.clear();
                    // A coordinate of exactly 0 counts as unset, so such an address opens with no
                    // marker and the legend still visible.
                    if (address.getLongitude() != null &&
                            address.getLatitude() != null &&
                            address.getLongitude() != 0 &&
                            address.getLatitude() != 0) {
                        position = new LatLng(address.getLatitude(), address.getLongitude());
                        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                        setMarker(position);
                        legend.setVisibility(View.GONE);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            // Runs after the saved point is drawn; the last-known location then leaves it in
            // place.
            checkLocationPermissionAndFetchLocation();
        }
    }

    /**
     * Clears the form before onCreate applies the intent defaults.
     */
    private void resetValues() {
        reference.setText("");
        phone.setText("");
        cellphone.setText("");
        street.setText("");
    }

    /**
     * The background step returns an HTTP status code that the post step maps to an action: 401
     * opens login, 500 shows errorMessage, anything else returns the address.
     */
    private void sendAddress() {
        ProgressAsync<Integer, Object> async = new ProgressAsync<>(this, getString(R.string.saving));
        async.setOnBackgroundListener(vs -> {
            try {
                Service servicio = new Service(this);
                // An invalid token skips the post entirely and leads to the login screen.
                if (!servicio.isValidToken()) return HttpURLConnection.HTTP_UNAUTHORIZED;
                servicio.postAddress(address);
                return HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
                // Stored in a field because the post listener, not this background step, shows the
                // error dialog.
                errorMessage = e.getMessage();
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        });
        async.setOnPostListener(integer -> {
            if (integer == HttpURLConnection.HTTP_UNAUTHORIZED) App.runLoginActivity(this);
            else if (integer == HttpURLConnection.HTTP_INTERNAL_ERROR)
                ErrorMessageDialog.show(this, errorMessage, getString(R.string.ok));
            else {
                Intent intent = new Intent();
                intent.putExtra("new_address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The serial executor makes repeated saves run one after another rather than in parallel.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Unlike addMarkerAtLocation, this neither removes an old marker nor moves the camera; both
     * callers clear the map first.
     */
    private void setMarker(LatLng location) {
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker))
                .position(location)
                .title(getString(R.string.address));
        marker = map.addMarker(markerOptions);
    }

    /**
     * Shown when the system asks for a rationale; "Permitir" re-requests the permission and
     * "Cancelar" closes the activity.
     */
    private void showPermissionExplanationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permiso de ubicación requerido")
                .setMessage("Esta aplicación necesita acceder a tu ubicación para mostrarla en el mapa.")
                .setPositiveButton("Permitir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(NewAddressActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Not cancelable, so the user must pick: open this app's system settings page, or cancel and
     * close the activity.
     */
    private void showSettingsRedirectDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permiso de ubicación necesario")
                .setMessage("Has denegado el permiso de ubicación. Habilítalo en la configuración.")
                .setPositiveButton("Configuración", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("Cancelar", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.dialog_address);
        // Binding must precede resetValues and the extras below, which all write into the bound
        // fields.
        ButterKnife.bind(this);
        errorMessage = "";
        setTitle(R.string.address);
        resetValues();

        if (this.getIntent().hasExtra(KEY_ADDRESS_TO_EDIT)) {
            address = (Address) getIntent().getSerializableExtra(KEY_ADDRESS_TO_EDIT);
        } else {
            address = new Address();
            address.setId(null);
        }

        if (this.getIntent().hasExtra(KEY_DEFAULT_CELLPHONE)) {
            cellphone.setText(getIntent().getStringExtra(KEY_DEFAULT_CELLPHONE));
        }
        if (this.getIntent().hasExtra(KEY_DEFAULT_PHONE)) {
            phone.setText(getIntent().getStringExtra(KEY_DEFAULT_PHONE));
        }

        // Hiding the phone row only changes the layout; the Save handler still reads both phone
        // fields.
        sendToServer = getIntent().getBooleanExtra(KEY_SEND_TO_SERVER, true);
        if (!sendToServer) findViewById(R.id.phonesRow).setVisibility(View.GONE);

        init();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant the map location features are enabled; on denial the flag makes onResume
        // recheck later.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableLocationOnMap();
                isPermissionDenied = false;
            } else {
                Log.d("ralsatiaApp", "Permission failed");
                // False after a denial means the system will no longer prompt, so only the
                // settings dialog can lead to a grant; true closes the activity.
                boolean isShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                isPermissionDenied = true;
                // Without a rationale the permission can only be granted from the app settings
                if (!isShouldShowRequestPermissionRationale) showSettingsRedirectDialog();
                else finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may have granted the permission from the settings screen
        if (isPermissionDenied && checkedPermissions()) {
            isPermissionDenied = false;
            enableLocationOnMap();
        }
    }
}
