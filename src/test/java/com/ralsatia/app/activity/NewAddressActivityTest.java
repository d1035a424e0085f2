/*
 * Robolectric tests of the address form, reached in three ways: from the address picker after
 * sign-in, from registration, and directly with an "address_template" extra for editing. They
 * simulate the location permission and the device's last known location, tap the map to move the
 * marker, and then save. The form's result is handed back by hand to the screen that launched it,
 * and onBackend() shows which addresses reached the server. The last test covers validation: a
 * blank street, a missing position, and a location permission that is refused for good.
 */
package com.ralsatia.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.entity.app.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static com.ralsatia.app.activity.ClientAddresses.address;
import static com.ralsatia.app.activity.ClientAddresses.allowLocation;
import static com.ralsatia.app.activity.ClientAddresses.dialogShows;
import static com.ralsatia.app.activity.ClientAddresses.map;
import static com.ralsatia.app.activity.ClientAddresses.next;
import static com.ralsatia.app.activity.ClientAddresses.onBackend;
import static com.ralsatia.app.activity.ClientAddresses.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class NewAddressActivityTest {

    /**
     * The permissions array passed with request code 101 when a grant or refusal is simulated
     * through onRequestPermissionsResult.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void newAddressAtTheDeviceLocationIsSentAndListed() throws Exception {
        signIn();
        // With a signed-in client, the splash screen moves on to the address picker, and the test
        // waits until that start has been recorded.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        PickAddressActivity pick = next(splash, PickAddressActivity.class);
        ListView list = pick.findViewById(R.id.list);
        // The signed-in client starts with one address.
        Host.waitFor(() -> list.getAdapter().getCount() == 1, 20000);
        pick.findViewById(R.id.addAddress).performClick();
        // The form is started for a result; started.intent is used both to build the form and to
        // route its result back to the picker.
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, started.intent).setup().get();
        GoogleMap map = map(form);
        // For a signed-in client the form arrives with the cellphone already filled in.
        assertEquals("71111111", form.cellphone.getText().toString());

        // The location permission is asked; once allowed, the marker goes to the device's last location.
        assertEquals(101, shadowOf(form).getLastRequestedPermission().requestCode);
        // The device location is set before the grant is delivered, so it is there when the grant
        // is handled.
        allowLocation(-16.50, -68.13);
        form.onRequestPermissionsResult(101, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The marker is placed after the grant is handled, so the test settles before reading it.
        Host.settle(200, 2000);
        assertEquals(new LatLng(-16.50, -68.13), map.getMarkers().get(0).getPosition());
        assertEquals(View.GONE, form.legend.getVisibility());
        // The tap moves the marker off the device point, so the saved latitude checked below is
        // -16.505 and not -16.50.
        map.performClick(new LatLng(-16.505, -68.135));

        form.street.setText("Av. Ballivián 1020");
        form.reference.setText("Calacoto");
        form.findViewById(R.id.save).performClick();
        // Saving sends the address to the backend, so the form closes only after the reply.
        Host.waitFor(form::isFinishing, 20000);
        // The picker and the form were built separately, so the form's result is handed to the
        // picker by hand.
        shadowOf(pick).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Host.waitFor(() -> list.getAdapter().getCount() == 2, 20000);
        assertTrue(dialogShows(pick.getString(R.string.message_address_created)));
        assertTrue(Host.texts(pick).contains("Av. Ballivián 1020"));
        // The sent address is found by its street; get() throws if it is absent, which fails the
        // test.
        Address sent = onBackend().stream().filter(a -> a.getDescription().equals("Av. Ballivián 1020")).findFirst().get();
        assertEquals(-16.505, sent.getLatitude(), 1e-9);
        assertEquals(71111111L, (long) sent.getCellphone());
    }

    @Test
    public void registrationGetsTheTappedAddressBackWithoutSendingIt() throws Exception {
        // With the backend up but nobody signed in, the splash screen offers registration instead
        // of moving on.
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> splash.findViewById(R.id.action_register).getVisibility() == View.VISIBLE, 20000);
        splash.findViewById(R.id.action_register).performClick();
        RegistryActivity registry = next(splash, RegistryActivity.class);
        registry.findViewById(R.id.addressSelected).performClick();
        ShadowActivity.IntentForResult started = shadowOf(registry).getNextStartedActivityForResult();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, started.intent).setup().get();
        // On the registration path the phone row is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.phonesRow).getVisibility());

        map(form).performClick(new LatLng(-17.78, -63.18));
        form.street.setText("Calle Sucre 45");
        form.findViewById(R.id.save).performClick();
        // Here the form closes at once, without waiting, because nothing is sent.
        assertTrue(form.isFinishing());
        Address returned = (Address) shadowOf(form).getResultIntent().getSerializableExtra("address_selected");
        // A null id shows the address was never created on the backend; it only travels back under
        // "address_selected".
        assertNull(returned.getId());
        assertEquals(-17.78, returned.getLatitude(), 1e-9);
        shadowOf(registry).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The registration screen shows the returned street.
        assertEquals("Calle Sucre 45", ((TextView) registry.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void deviceLocationLeavesASavedPointAndTapsWorkWithoutOne() throws Exception {
        signIn();
        allowLocation(-16.50, -68.13);
        // The template holds a saved point (-16.51, -68.12) that differs from the device location
        // (-16.50, -68.13).
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class)
                .putExtra("address_template", address("Av. Arce 2519", "", 0L, -16.51, -68.12));
        NewAddressActivity saved = Robolectric.buildActivity(NewAddressActivity.class, edit).setup().get();
        GoogleMap savedMap = map(saved);
        Host.settle(200, 2000);
        // After settling, the marker is still on the saved point, so the device location does not
        // replace it.
        assertEquals(new LatLng(-16.51, -68.12), savedMap.getMarkers().get(0).getPosition());

        // The device does not know where it is: a tap places the marker, and the address saves.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        NewAddressActivity blank = Robolectric.buildActivity(NewAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class)).setup().get();
        GoogleMap map = map(blank);
        Host.settle(200, 2000);
        map.performClick(new LatLng(-16.52, -68.11));
        assertEquals(new LatLng(-16.52, -68.11), map.getMarkers().get(0).getPosition());
        blank.street.setText("Calle Potosí 300");
        blank.findViewById(R.id.save).performClick();
        // Saving works with only the tapped position and a street.
        assertTrue(Host.waitFor(blank::isFinishing, 20000));
    }

    @Test
    public void formNeedsStreetAndPositionAndTheLocationPermission() throws Exception {
        signIn();
        // As my addresses opens it to edit an address saved with its position.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class)
                .putExtra("address_template", address("Av. Arce 2519", "", 0L, -16.51, -68.12));
        NewAddressActivity saved = Robolectric.buildActivity(NewAddressActivity.class, edit).setup().get();
        GoogleMap savedMap = map(saved);
        assertEquals(new LatLng(-16.51, -68.12), savedMap.getMarkers().get(0).getPosition());
        // A street made of spaces counts as empty.
        saved.street.setText("  ");
        saved.findViewById(R.id.save).performClick();
        assertEquals(saved.getString(R.string.field_required), saved.street.getError().toString());
        // No dialog opens and the screen stays: the required-field error stops the save first.
        assertNull(Host.dialog());
        assertFalse(saved.isFinishing());

        Intent create = new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class);
        NewAddressActivity blank = Robolectric.buildActivity(NewAddressActivity.class, create).setup().get();
        map(blank);
        blank.street.setText("Calle Potosí 300");
        // A form with a street but no position asks for the location instead of saving.
        blank.findViewById(R.id.save).performClick();
        assertTrue(Host.texts(blank).contains(blank.getString(R.string.question_request_location)));
        assertFalse(blank.isFinishing());
        Host.dialog().findViewById(R.id.accept).performClick();

        // Refused for good: the user is sent to the settings, or the screen closes.
        blank.onRequestPermissionsResult(101, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Host.texts(blank).contains("Permiso de ubicación necesario"));
        ((android.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(100, 1000);
        assertTrue(blank.isFinishing());
        // The backend still holds only the signed-in client's single address, so neither form sent
        // anything.
        assertEquals(1, onBackend().size());
    }
}
