/*
 * Robolectric tests of the address picker in its three uses. Reached from the splash screen,
 * picking a row shows the delivery note and then makes that address the default before the main
 * screen opens. With "need_return" 101 it manages addresses through a context menu, where entry 0
 * edits and entry 1 deletes. With "need_return" 100 it hands the tapped address back to the
 * caller. The helper loaded() waits for an exact row count, and onBackend() shows what the server
 * holds after each change.
 */
package com.ralsatia.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.service.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.ralsatia.app.activity.ClientAddresses.address;
import static com.ralsatia.app.activity.ClientAddresses.map;
import static com.ralsatia.app.activity.ClientAddresses.next;
import static com.ralsatia.app.activity.ClientAddresses.onBackend;
import static com.ralsatia.app.activity.ClientAddresses.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class PickAddressActivityTest {

    /**
     * Waits until the adapter exists and has exactly the expected number of rows, then settles so
     * the row views are drawn before texts are read or rows are clicked.
     */
    private static ListView loaded(PickAddressActivity activity, int rows) {
        ListView list = activity.findViewById(R.id.list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 20000);
        Host.settle(200, 2000);
        return list;
    }

    /** Taps the row, then the entry of the context menu that opens on it. */
    private static void contextMenu(ListView list, int row, int entry) {
        shadowOf(list).performItemClick(row);
        Host.settle(200, 2000);
        // The context menu is an AlertDialog whose list holds the entries; clicking an entry's
        // index runs that action.
        shadowOf(((AlertDialog) Host.dialog()).getListView()).performItemClick(entry);
        Host.settle(200, 2000);
    }

    @Test
    public void signedInClientPicksAnAddressThatBecomesTheDefault() throws Exception {
        // The sign-in adds this address beside the client's own, so the picker lists two rows.
        signIn(address("Av. Arce 2519", "Oficina 4", 2441122L, -16.51, -68.12));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        PickAddressActivity pick = next(splash, PickAddressActivity.class);
        ListView list = loaded(pick, 2);
        List<String> texts = Host.texts(pick);
        assertTrue(texts.toString(), texts.contains("Calle Jaén 711") && texts.contains("Av. Arce 2519")
                && texts.contains("Teléfono: 2441122"));

        // Row 1 is the added address, as the default checked at the end shows.
        shadowOf(list).performItemClick(1);
        // The city's delivery cost and date fill the note before the pick is confirmed.
        assertTrue(Host.texts(pick).toString(), Host.texts(pick).stream().anyMatch(t -> t.startsWith("El envío a esta dirección cuesta Bs. 10")));
        // Accepting the note starts the main screen, closes the picker and stores the address as
        // the default.
        Host.dialog().findViewById(R.id.accept).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pick.isFinishing());
        assertEquals("Av. Arce 2519", AddressPreferences.getDefault(RuntimeEnvironment.getApplication()).getDescription());
    }

    @Test
    public void myAddressesEditsAndDeletesThroughTheContextMenu() throws Exception {
        signIn(address("Av. Arce 2519", "Oficina 4", 2441122L, -16.51, -68.12));
        // As the main screen's drawer opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAddressActivity.class).putExtra("need_return", 101);
        PickAddressActivity pick = Robolectric.buildActivity(PickAddressActivity.class, intent).setup().get();
        ListView list = loaded(pick, 2);

        // Entry 0 edits: the picker starts the form for a result with the address as its template.
        contextMenu(list, 1, 0);
        Intent edit = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(NewAddressActivity.class.getName(), edit.getComponent().getClassName());
        Address template = (Address) edit.getSerializableExtra("address_template");
        assertEquals("Av. Arce 2519", template.getDescription());
        // The template keeps its id, so saving updates that address rather than creating a new
        // one.
        assertNotNull(template.getId());
        // Saved, the edited address stands in place of the old one.
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, edit).setup().get();
        map(form);
        form.street.setText("Av. Arce 2520");
        form.findViewById(R.id.save).performClick();
        Host.waitFor(form::isFinishing, 20000);
        shadowOf(pick).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Host.waitFor(() -> Host.texts(pick).contains("Av. Arce 2520"), 20000);
        // Still two addresses on the backend: the edit replaced the old one instead of adding
        // another.
        assertEquals(2, onBackend().size());

        // Entry 1 deletes, after the confirmation that the next lines answer.
        contextMenu(list, 1, 1);
        assertTrue(Host.texts(pick).contains(pick.getString(R.string.message_confirm_delete_address)));
        Host.dialog().findViewById(R.id.yes).performClick();
        Host.waitFor(() -> Host.texts(pick).contains(pick.getString(R.string.message_address_deleted)), 20000);
        assertEquals(1, list.getAdapter().getCount());
        List<Address> left = onBackend();
        assertEquals(1, left.size());
        assertEquals("Calle Jaén 711", left.get(0).getDescription());
        // Dismisses the deletion notice before the next context menu is opened.
        Host.dialog().findViewById(R.id.accept).performClick();

        // The only address left cannot be deleted.
        contextMenu(list, 0, 1);
        assertTrue(Host.texts(pick).contains(pick.getString(R.string.message_not_posible_delete_last_address)));
        // The refusal leaves the backend untouched.
        assertEquals(1, onBackend().size());
    }

    @Test
    public void pickForTheCallerReturnsTheAddressAndShowsTheEmptyMessage() throws Exception {
        signIn();
        // As the checkout opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAddressActivity.class).putExtra("need_return", 100);
        PickAddressActivity pick = Robolectric.buildActivity(PickAddressActivity.class, intent).setup().get();
        ListView list = loaded(pick, 1);
        shadowOf(list).performItemClick(0);
        assertTrue(pick.isFinishing());
        // The chosen address comes back under "selected".
        assertEquals("Calle Jaén 711", ((Address) shadowOf(pick).getResultIntent().getSerializableExtra("selected")).getDescription());

        // With no address left on the backend the list says so.
        new Service(RuntimeEnvironment.getApplication()).deleteAddress(onBackend().get(0));
        // The same intent builds a new picker, which loads the now empty list.
        PickAddressActivity empty = Robolectric.buildActivity(PickAddressActivity.class, intent).setup().get();
        Host.waitFor(() -> empty.findViewById(R.id.message_empty_cart).getVisibility() == View.VISIBLE, 20000);
        // With no addresses, the empty message replaces the hidden list.
        assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());
    }
}
