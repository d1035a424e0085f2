package com.ralsatia.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.service.Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup and host's part for the address screens: a new client of La Paz (its registration
 * address "Calle Jaén 711" has no map position) signed in as the login screen saves it, the map of
 * a screen, the device location and the location permission.
 */
final class ClientAddresses {

    private ClientAddresses() {
    }

    /** Registers and signs in a new client, with the given addresses added after the first. */
    static Client signIn(Address... more) throws Exception {
        // No WhatsApp number and no default address, unlike ClientOrders.
        Client session = Launch.signIn(null, false);
        // Extra addresses are posted one by one, in argument order, after the session is saved.
        for (Address address : more) new Service(RuntimeEnvironment.getApplication()).postAddress(address);
        return session;
    }

    static Address address(String description, String reference, long telephone, double latitude, double longitude) {
        Address address = new Address();
        address.setDescription(description);
        address.setReference(reference);
        address.setTelephone(telephone);
        address.setCellphone(0L);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The client's addresses as the backend has them now. */
    static List<Address> onBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new Service(app).getAddress(ClientPreferences.get(app).getLogin());
    }

    /** Builds the activity that {@code from} started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call sees the one started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent in the message when nothing, or another screen, was started.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("se esperaba " + type.getSimpleName() + ", se abrió " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static GoogleMap map(Activity activity) {
        // One-element array so the callback can hand the map out; null comes back if it is not
        // ready within 5 s.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.waitFor(() -> map[0] != null, 5000);
        return map[0];
    }

    /** Whether a dialog showing now (not only the latest one) shows the text. */
    static boolean dialogShows(String text) {
        // getShownDialogs also lists dialogs already dismissed, hence the isShowing check.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) return true;
        return false;
    }

    /**
     * Depth-first over the view tree for a TextView whose text equals the given one exactly.
     */
    private static boolean contains(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The device knows where it is, and the user allows the location permission. */
    static void allowLocation(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time so it reads as fresh.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Both location permissions are granted, fine and coarse.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
