/*
 * Covers the screen that sets a delivery address after sign-in. It asks for location, centres on
 * the device, and validates and sends a new address. It can also take a stored address without
 * posting it again. Each path ends with the delivery note that opens the main screen. The
 * ClientAddresses helpers sign a client in, grant and place the device location, reach the
 * screen's map and list the addresses the backend holds. defaultAddressId() reads the default
 * address id the app keeps in its shared preferences. Both tests finish in acceptNote().
 */
package com.ralsatia.app.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.entity.app.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static com.ralsatia.app.activity.ClientAddresses.address;
import static com.ralsatia.app.activity.ClientAddresses.allowLocation;
import static com.ralsatia.app.activity.ClientAddresses.map;
import static com.ralsatia.app.activity.ClientAddresses.onBackend;
import static com.ralsatia.app.activity.ClientAddresses.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class SelectAddressActivityTest {

    private static long defaultAddressId() {
        // Gives 0 when no default is stored, which lets the second test tell that one was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE).getLong("default", 0);
    }

    /** Accepts the delivery note that the city's cost and date fill, which opens the main screen. */
    private static void acceptNote(SelectAddressActivity select) {
        // The assertion message prints every visible text, so a failure shows what the note said.
        // Bs. 10 is the cost the note shows for this client's city.
        assertTrue(Host.texts(select).toString(), Host.texts(select).stream().anyMatch(t -> t.startsWith("El envío a esta dirección cuesta Bs. 10")));
        Host.dialog().findViewById(R.id.accept).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    @Test
    public void tappedAddressIsSentAndOpensTheMainScreen() throws Exception {
        signIn();
        ActivityController<SelectAddressActivity> controller = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity select = controller.get();
        GoogleMap map = map(select);
        assertTrue(Host.texts(select).contains(select.getString(R.string.question_request_location)));
        Host.dialog().findViewById(R.id.yes).performClick();
        // Yes in the app's own question leads to the system permission request with code 500.
        assertEquals(500, shadowOf(select).getLastRequestedPermission().requestCode);
        // Allowed in the system prompt; the screen comes back and follows the device's location.
        allowLocation(-16.50, -68.13);
        // Pausing and resuming plays the return from the system prompt, after which the screen
        // follows the granted location.
        controller.pause().resume();
        Host.settle(200, 2000);
        assertEquals(new LatLng(-16.50, -68.13), map.getCameraPosition().target);

        select.findViewById(R.id.save).performClick();
        // Saving without a street fails with the required-field error before anything is sent.
        assertEquals(select.getString(R.string.field_required), select.street.getError().toString());
        map.performClick(new LatLng(-16.502, -68.131));
        // A map click sets the point and hides the legend.
        assertEquals(View.GONE, select.legend.getVisibility());
        select.street.setText("Calle Loayza 250");
        select.reference.setText("Frente al correo");
        select.findViewById(R.id.save).performClick();
        // The note appears only after the address is posted, hence the long wait.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.accept) != null, 20000);
        acceptNote(select);
        // Finds the posted address on the server by its street. get() fails the test if it is
        // absent. Its latitude is the clicked one, and its id became the stored default.
        Address sent = onBackend().stream().filter(a -> a.getDescription().equals("Calle Loayza 250")).findFirst().get();
        assertEquals(-16.502, sent.getLatitude(), 1e-9);
        assertEquals((long) sent.getId(), defaultAddressId());
    }

    @Test
    public void pickedAddressIsConfirmedWithoutSendingItAgain() throws Exception {
        signIn(address("Av. Arce 2519", "Oficina 4", 2441122L, -16.51, -68.12));
        // Refusing the location question closes the screen.
        SelectAddressActivity refused = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        Host.dialog().findViewById(R.id.cancel).performClick();
        assertTrue(refused.isFinishing());

        allowLocation(-16.50, -68.13);
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        GoogleMap map = map(select);
        // With the permission granted, the map shows the device's location.
        assertTrue(map.isMyLocationEnabled());
        select.findViewById(R.id.select).performClick();
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        PickAddressActivity pick = Robolectric.buildActivity(PickAddressActivity.class, started.intent).setup().get();
        // Opened from this screen, the address list hides its add button.
        assertEquals(View.GONE, pick.findViewById(R.id.addAddress).getVisibility());
        ListView list = pick.findViewById(R.id.list);
        // The list must hold two entries, and the click picks position 1, the address signIn
        // stored.
        Host.waitFor(() -> list.getAdapter().getCount() == 2, 20000);
        shadowOf(list).performItemClick(1);
        assertTrue(pick.isFinishing());
        // Hands the list's result to the select screen, which fills the street, phone and marker
        // from it.
        shadowOf(select).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        assertEquals("Av. Arce 2519", select.street.getText().toString());
        assertEquals("2441122", select.phone.getText().toString());
        assertEquals(new LatLng(-16.51, -68.12), map.getMarkers().get(0).getPosition());
        select.findViewById(R.id.save).performClick();
        Host.settle(200, 2000);
        acceptNote(select);
        // Nothing new was posted: the backend still holds two addresses, and the second of them is
        // now the stored default.
        assertEquals(2, onBackend().size());
        assertFalse(defaultAddressId() == 0);
        assertEquals((long) onBackend().get(1).getId(), defaultAddressId());
    }
}
