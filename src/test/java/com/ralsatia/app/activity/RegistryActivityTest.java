/*
 * Exercises the registration screen under Robolectric. It covers a full sign-up with an address
 * picked on the map, step-by-step validation that refuses an incomplete form, and lists that fail
 * to load blocking the submit. It also covers a sign-up started from Google sign-in that later
 * logs in with the same Google account. registry() opens the screen the way the launcher's
 * register button does and waits for its document types. pickAddress() drives NewAddressActivity
 * and hands its result back, because the address row opens that screen for a result. Outcomes are
 * read from dialogs, field errors, started intents and a later login through the Accounts helpers.
 */
package com.ralsatia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralsatia.app.App;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.app.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

import static com.ralsatia.app.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class RegistryActivityTest {

    /** The registry as the launcher's register button opens it, once its lists are loaded. */
    private static RegistryActivity registry() throws Exception {
        // Starts from the launcher so the registry gets the same intent the register button gives
        // it.
        SplashActivity splash = splash();
        splash.register.performClick();
        RegistryActivity registry = next(splash, RegistryActivity.class);
        // The document types load later. The spinners must hold items before position() can find
        // names in them.
        Host.waitFor(() -> registry.documentTypeSpinner.getCount() > 0, 30000);
        return registry;
    }

    private static int position(Spinner spinner, String item) {
        // A linear search comparing each adapter item with equals, so only an item equal to the
        // String matches. An absent item fails the test with its name rather than selecting a
        // wrong position.
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return i;
        throw new AssertionError(item + " no está en la lista");
    }

    /** Presses the address row and picks a point and a street on the address screen it opens. */
    private static void pickAddress(RegistryActivity registry) {
        registry.findViewById(R.id.addressSelected).performClick();
        // The click only records a start-for-result, and the address screen is built from that
        // recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(registry).getNextStartedActivityForResult();
        NewAddressActivity screen = Robolectric.buildActivity(NewAddressActivity.class, request.intent).setup().get();
        // getMapAsync answers through a callback, so a one-element array carries the map out of
        // the lambda. The wait covers a callback that arrives later.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.waitFor(() -> map[0] != null, 5000);
        // The map click sets the point that the save button then sends back with the street.
        map[0].performClick(new LatLng(-17.7833, -63.1821));
        screen.street.setText("Calle Libertad 345");
        screen.findViewById(R.id.save).performClick();
        // Feeds the address screen's result code and intent back to the registry, which fills its
        // address from them.
        answer(registry, request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void registersWithItsAddressAndReturnsToTheStart() throws Exception {
        RegistryActivity registry = registry();
        // The state is chosen first, and the settle lets the city list reload for it before the
        // city is looked up by name.
        registry.stateSpinner.setSelection(position(registry.stateSpinner, "Santa Cruz"));
        Host.settle(200, 3000);
        registry.citySpinner.setSelection(position(registry.citySpinner, "Santa Cruz de la Sierra"));
        registry.documentTypeSpinner.setSelection(position(registry.documentTypeSpinner, "NIT"));
        String email = email("registro");
        registry.name.setText("Lucia Vargas");
        registry.ci.setText("9876543");
        registry.nit.setText("9876543011");
        registry.email.setText(email);
        registry.cellphone.setText("76000111");
        registry.password.setText("clave789");
        registry.confirmPassword.setText("clave789");
        pickAddress(registry);
        assertEquals("Calle Libertad 345", registry.address.getText().toString());
        registry.findViewById(R.id.action_register).performClick();

        // The creation message confirms the account. accept() closes it, and the registry then
        // starts the splash screen.
        assertEquals("Tu cuenta fue creada. Revisa tu correo electr\u00f3nico para activarla.", message());
        accept();
        assertEquals(SplashActivity.class.getName(), started(registry).getComponent().getClassName());
        // A login reads the stored client: the name in capitals, city id 3 and document type id
        // 526 for the entries picked by name.
        Client client = login(email, "clave789");
        assertEquals("LUCIA VARGAS", client.getName());
        assertEquals(Long.valueOf(3), client.getCity());
        assertEquals(Long.valueOf(526), client.getDocumentTypeId());
        assertEquals("9876543011", client.getNIT());
        assertEquals("Calle Libertad 345", client.getAddress());
        // The client built from the form, sent and signed in is logged without its password.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains("clave789")));
    }

    @Test
    public void incompleteFormIsRefusedAndNothingSent() throws Exception {
        RegistryActivity registry = registry();
        String email = email("incompleto");
        registry.name.setText("Lu");
        registry.ci.setText("9876543");
        registry.email.setText("incompleto.prueba.bo");
        registry.password.setText("clave789");
        registry.confirmPassword.setText("clave780");
        // Each click reports one problem, in order: name shorter than 3, email format, password
        // confirmation, then a phone number.
        registry.findViewById(R.id.action_register).performClick();
        assertEquals(registry.getString(R.string.field_min_length, 3), registry.name.getError());
        registry.name.setText("Lucia Vargas");
        registry.findViewById(R.id.action_register).performClick();
        assertEquals(registry.getString(R.string.email_invalid), registry.email.getError());
        registry.email.setText(email);
        registry.findViewById(R.id.action_register).performClick();
        assertEquals(registry.getString(R.string.password_not_match), registry.confirmPassword.getError());
        registry.confirmPassword.setText("clave789");
        registry.findViewById(R.id.action_register).performClick();
        // With neither phone filled, the telephone field takes the error, and no dialog has been
        // shown so far.
        assertNotNull(registry.telephone.getError());
        assertNull(Host.dialog());

        registry.telephone.setText("3345566");
        registry.findViewById(R.id.action_register).performClick();
        // Once the fields pass, the missing address is reported in a dialog. Accepting it opens
        // the address screen for a result.
        assertEquals(registry.getString(R.string.message_no_address_selected), message());
        accept();
        ShadowActivity.IntentForResult request = shadowOf(registry).getNextStartedActivityForResult();
        assertEquals(NewAddressActivity.class.getName(), request.intent.getComponent().getClassName());
        // Back from the address screen without choosing one: still no address.
        answer(registry, request, Activity.RESULT_CANCELED, null);
        registry.findViewById(R.id.action_register).performClick();
        assertEquals(registry.getString(R.string.message_no_address_selected), message());
        // Nothing was sent, so no account signs in with this email.
        assertNull(login(email, "clave789"));
    }

    @Test
    public void listsThatDidNotLoadStopTheRegistration() throws Exception {
        SplashActivity splash = splash();
        String server = App.webServices;
        // An unreachable local port makes every list request fail. The finally block restores the
        // static field so later tests reach the real server.
        App.webServices = "https://localhost:1";
        try {
            splash.register.performClick();
            RegistryActivity registry = next(splash, RegistryActivity.class);
            // The failed load shows the no-connection message. Submitting a complete form with an
            // address shows it again instead of registering.
            assertEquals(registry.getString(R.string.message_no_connection), message());
            accept();
            registry.name.setText("Lucia Vargas");
            registry.ci.setText("9876543");
            registry.email.setText(email("sinlistas"));
            registry.cellphone.setText("76000111");
            registry.password.setText("clave789");
            registry.confirmPassword.setText("clave789");
            pickAddress(registry);
            registry.findViewById(R.id.action_register).performClick();
            assertEquals(registry.getString(R.string.message_no_connection), message());
        } finally {
            App.webServices = server;
        }
    }

    @Test
    public void googleSignUpRegistersTheGoogleAccount() throws Exception {
        // A random Google id, so this account is new to the server on every run.
        String googleId = "g" + UUID.randomUUID().toString().substring(0, 8);
        String email = email("alta.google");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.action_google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Clearing the recorded starts keeps started(login) from returning the sign-in request
        // instead of the screen started after its result.
        shadowOf(login).clearNextStartedActivities();
        // The result intent carries the account's id, email and display name under the
        // GoogleSignIn extras.
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID, googleId)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Pedro Rojas");
        answer(login, request, Activity.RESULT_OK, account);
        // An unknown Google account makes login start the registry.
        RegistryActivity registry = Robolectric.buildActivity(RegistryActivity.class, started(login)).setup().get();
        Host.waitFor(() -> registry.documentTypeSpinner.getCount() > 0, 30000);
        assertEquals(email, registry.email.getText().toString());
        // The email comes from Google and is fixed, and the name is filled from the display name.
        assertFalse(registry.email.isEnabled());
        assertEquals("Pedro Rojas", registry.name.getText().toString());

        registry.ci.setText("4455667");
        registry.cellphone.setText("71122334");
        pickAddress(registry);
        registry.findViewById(R.id.action_register).performClick();
        // The creation message is only read and closed, so the test can go on to log in again.
        message();
        accept();

        LoginActivity again = loginScreen();
        again.findViewById(R.id.action_google).performClick();
        request = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).clearNextStartedActivities();
        answer(again, request, Activity.RESULT_OK, account);
        // The same Google result now finds the account: login goes to PickAddressActivity and the
        // saved session keeps the Google id.
        assertEquals(PickAddressActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(googleId, ClientPreferences.get(again).getGoogleID());
    }
}
