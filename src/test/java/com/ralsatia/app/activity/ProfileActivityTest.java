/*
 * Drives the client's profile screen under Robolectric: editing and saving it from the main
 * screen's drawer, deleting the account with a code read from mail, and the locked form shown to a
 * client with an institution type. The static helpers build one flow. profile() stores a session
 * before the activity exists and waits for the document types to load. delete() chains the
 * confirmation question, the code dialog and the mailed code, and alert() tells the new dialog
 * apart from the one just answered. Results are checked on screen and again through a fresh login
 * from the Accounts helpers.
 */
package com.ralsatia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.app.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ralsatia.app.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class ProfileActivityTest {

    /** The profile of a client signed in as the login keeps it, once its document types are loaded. */
    private static ProfileActivity profile(Client session) {
        // Saved before the activity is built, so the screen finds a signed-in client when setup()
        // runs its creation.
        ClientPreferences.save(RuntimeEnvironment.getApplication(), session);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The spinner fills later. Its boolean result is not checked here, so if the list never
        // loads, only later steps fail.
        Host.waitFor(() -> ((Spinner) profile.findViewById(R.id.documentType)).getCount() > 0, 30000);
        return profile;
    }

    /** Waits for an alert dialog other than the given one, with that view, and returns it. */
    private static AlertDialog alert(AlertDialog other, int view) {
        // Both conditions are needed. Right after a button click, the answered dialog can still be
        // the latest one, so the new dialog must be a different object. The view id then picks out
        // the code dialog from any other dialog.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != other
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(view) != null, 30000);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button, then lets Host.settle run what the click started, such as a request or a
     * new dialog, before the caller looks.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.settle(200, 3000);
    }

    /** Asks to delete the account, says yes and types the code into the dialog that follows. */
    private static void delete(ProfileActivity profile, String email, boolean mailedCode) {
        profile.findViewById(R.id.delete).performClick();
        // Taken right after the click, while the question is the latest dialog shown.
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        press(question, DialogInterface.BUTTON_POSITIVE);
        AlertDialog code = alert(question, R.id.myCode);
        // The pattern's group captures the digits of the deletion code mailed to the address. When
        // mailedCode is false, an "x" is put before them so the code is refused.
        String mailed = mail(email, "Tu c\u00f3digo para eliminar la cuenta es (\\d+)");
        ((EditText) code.findViewById(R.id.myCode)).setText(mailedCode ? mailed : "x" + mailed);
        press(code, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void savesTheEditedProfileFromTheDrawer() throws Exception {
        String email = register(email("perfil"), "clave123", null, null);
        LoginActivity login = loginScreen();
        enter(login, email, "clave123");
        // Login finishes itself once signed in. next() then builds the PickAddressActivity it
        // started, and Accounts.main continues from there to the main screen.
        Host.waitFor(login::isFinishing, 30000);
        MainActivity main = Accounts.main(next(login, PickAddressActivity.class));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer item only records a start-for-result. The test builds ProfileActivity from
        // that same intent so the result can be handed back later.
        drawer.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, request.intent).setup().get();
        Spinner documentType = profile.findViewById(R.id.documentType);
        Host.waitFor(() -> documentType.getCount() > 0, 30000);
        EditText name = profile.findViewById(R.id.name);
        // The stored name comes back in capitals.
        assertEquals("LUIS TORREZ", name.getText().toString());
        // A two-letter name fails validation. The field gets an error and the screen stays open,
        // so nothing is sent.
        name.setText("Lu");
        profile.findViewById(R.id.save).performClick();
        assertNotNull(name.getError());
        assertFalse(profile.isFinishing());

        name.setText("Luis Torrez Rocha");
        ((EditText) profile.findViewById(R.id.telephone)).setText("2456789");
        // The third loaded document type. The stored client is later expected to carry id 523 for
        // it.
        documentType.setSelection(2);
        profile.findViewById(R.id.save).performClick();
        Host.waitFor(profile::isFinishing, 30000);
        // The profile's result code goes back to the main screen with no data intent. The drawer
        // header is then expected to show the new name.
        answer(main, request, shadowOf(profile).getResultCode(), null);
        assertEquals("Luis Torrez Rocha", ((TextView) drawer.getHeaderView(0).findViewById(R.id.name)).getText().toString());
        // A new login reads the client from the server, so these checks cover what was stored, not
        // only the form.
        Client saved = login(email, "clave123");
        assertEquals("Luis Torrez Rocha", saved.getName());
        assertEquals("2456789", saved.getTelephone());
        assertEquals(Long.valueOf(523), saved.getDocumentTypeId());
    }

    @Test
    public void deletesTheAccountWithTheMailedCodeAndSignsOut() throws Exception {
        String email = register(email("baja"), "clave123", null, null);
        ProfileActivity profile = profile(login(email, "clave123"));
        // The first try is refused: the invalid-code text shows and the account still signs in.
        delete(profile, email, false);
        assertTrue(Host.texts(profile).contains(profile.getString(R.string.invalid_code)));
        assertNotNull(login(email, "clave123"));

        // The second try uses the exact code. The done text can come after a request, so this step
        // waits for it.
        delete(profile, email, true);
        assertTrue(Host.waitFor(() -> Host.texts(profile).contains(profile.getString(R.string.delete_profile_done)), 30000));
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Back does not close it: only its button signs out.
        done.onBackPressed();
        assertTrue(done.isShowing());
        // Only this button clears the stored session and starts the splash screen. After it,
        // signing in returns null because the account is gone.
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertNull(ClientPreferences.get(profile));
        assertEquals(SplashActivity.class.getName(), started(profile).getComponent().getClassName());
        assertNull(login(email, "clave123"));
    }

    @Test
    public void institutionalClientCannotEditItsProfile() throws Exception {
        Accounts.splash();
        // Seeded client of the backend's data with the types Cliente and Institución.
        ProfileActivity profile = profile(login("empresa@ralsatia.bo", "ralsatia123"));
        // Every editable field, the spinner and the save button are disabled for this client,
        // while the delete button stays enabled.
        for (int id : new int[]{R.id.name, R.id.legal_name, R.id.ci, R.id.nit, R.id.telephone, R.id.cellphone, R.id.save, R.id.documentType})
            assertFalse(profile.findViewById(id).isEnabled());
        assertTrue(profile.findViewById(R.id.delete).isEnabled());
    }
}
