/*
 * Robolectric tests drive LoginActivity through e-mail and password, Google and Facebook sign-in
 * against the backend, registering a fresh account through the shared Accounts helpers for each
 * case. Each test fills in or presses the login screen and answers any activity started for a
 * result. It then checks the next started activity, the saved client and address preferences, and
 * the messages shown. The social helpers read the sign-in request and then clear the
 * started-activity queue, so a later started(login) is not handed that request.
 */
package com.ralsatia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ralsatia.app.App;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.service.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.UUID;

import static com.ralsatia.app.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class LoginActivityTest {

    /**
     * Takes eight characters from a random UUID, all from its first hex group, so the social ids
     * linked by each run differ from run to run.
     */
    private static String id() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** Presses the Google button and answers the sign-in intent with that account. */
    private static void google(LoginActivity login, String id, String email) {
        login.findViewById(R.id.action_google).performClick();
        // The sign-in request is taken and then cleared, so it is not mistaken for the screen
        // opened after login.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).clearNextStartedActivities();
        Intent account = new Intent();
        account.putExtra(GoogleSignIn.EXTRA_ID, id);
        account.putExtra(GoogleSignIn.EXTRA_EMAIL, email);
        account.putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Pedro Rojas");
        // A null id answers RESULT_OK with no data at all, which models a sign-in that returned no
        // account.
        answer(login, request, Activity.RESULT_OK, id == null ? null : account);
    }

    /** Presses the Facebook button and answers the login intent with that account. */
    private static void facebook(LoginActivity login, String id, String email) {
        login.findViewById(R.id.action_facebook).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).clearNextStartedActivities();
        // The login request must carry the app's own Facebook application id from resources.
        assertEquals(login.getString(R.string.facebook_app_id), request.intent.getStringExtra(LoginManager.EXTRA_APPLICATION_ID));
        Intent account = new Intent();
        // The token is built from the user id, so each account gets its own token.
        account.putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-" + id);
        account.putExtra(LoginManager.EXTRA_USER_ID, id);
        account.putExtra(LoginManager.EXTRA_EMAIL, email);
        account.putExtra(LoginManager.EXTRA_NAME, "Pedro Rojas");
        answer(login, request, Activity.RESULT_OK, account);
    }

    @Test
    public void logInWithEmailAndPasswordOpensTheAddressPicker() throws Exception {
        // Registers with only a password and no Google or Facebook id; the returned e-mail is the
        // one used to log in.
        String email = register(email("login"), "clave123", null, null);
        LoginActivity login = loginScreen();
        enter(login, email, "clave123");
        Intent next = started(login);

        assertEquals(PickAddressActivity.class.getName(), next.getComponent().getClassName());
        // The address picker is handed the promotions list, and that list must not be empty.
        assertFalse(((List<?>) next.getSerializableExtra("PROMOTIONS")).isEmpty());
        // After login the client and its addresses are stored locally, and the login screen
        // finishes so that back does not return to it.
        assertEquals(email, ClientPreferences.get(login).getLogin());
        assertEquals("Calle Comercio 100", AddressPreferences.get(login).get(0).getDescription());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        String email = register(email("login"), "clave123", null, null);
        LoginActivity login = loginScreen();
        // The reset link stays hidden until a login has failed.
        assertEquals(View.GONE, login.findViewById(R.id.forgotPassword).getVisibility());
        enter(login, "", "clave123");
        assertEquals(login.getString(R.string.email_required), message());
        // Each message is accepted before the next attempt, so the next message() reads the new
        // one.
        accept();
        // A password of a single space is refused like an empty one.
        enter(login, email, " ");
        assertEquals(login.getString(R.string.password_required), message());
        accept();

        enter(login, email, "clave000");
        assertEquals(login.getString(R.string.message_error_login), message());
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgotPassword).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.action_register).getVisibility());
        // A refused login saves no client.
        assertNull(ClientPreferences.get(login));
    }

    @Test
    public void failedLoginAfterAnEarlierOneShowsTheFailure() throws Exception {
        String email = register(email("temporal"), "clave123", null, null);
        // Asking for a reset makes the backend mail a temporary password, and the single group of
        // the regex pulls it out of the message.
        new Service(RuntimeEnvironment.getApplication()).forgotPassword(email);
        String temporary = mail(email, "Tu contrase\u00f1a temporal es (\\w+)");
        LoginActivity login = loginScreen();
        enter(login, email, temporary);
        // The temporary password asks for a new one; the user comes back without changing it.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 30000);
        answer(login, shadowOf(login).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);

        // The next attempt finds no server: its failure shows, not the earlier session.
        String server = App.webServices;
        // Nothing listens on port 1 of localhost, so the request fails to connect. The old URL is
        // restored in finally because the field is static and later tests need the real backend.
        App.webServices = "https://localhost:1";
        try {
            enter(login, email, temporary);
            assertEquals("Error de conexi\u00f3n", message());
        } finally {
            App.webServices = server;
        }
    }

    @Test
    public void googleSignInLogsInTheLinkedClient() throws Exception {
        String googleId = "g" + id();
        // Registers with only a Google id, so the sign-in must find the client by that id.
        String email = register(email("google"), null, googleId, null);
        LoginActivity login = loginScreen();
        google(login, googleId, email);

        assertEquals(PickAddressActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(googleId, ClientPreferences.get(login).getGoogleID());
    }

    @Test
    public void googleSignInFailedOrOfAPasswordAccountIsExplained() throws Exception {
        LoginActivity login = loginScreen();
        // A result with no data must show the authentication error within one second.
        google(login, null, null);
        assertTrue(Host.waitFor(() -> Host.texts(login).contains(
                "Error de autenticaci\u00f3n, int\u00e9ntelo de nuevo m\u00e1s tarde."), 1000));

        String email = register(email("clave"), "clave123", null, null);
        // A new Google id paired with the e-mail of a password account is refused with the
        // validate-e-mail message, and no client is saved.
        google(login, "g" + id(), email);
        assertEquals(login.getString(R.string.message_validate_email), message());
        assertNull(ClientPreferences.get(login));
    }

    @Test
    public void facebookSignInLogsInTheLinkedClient() throws Exception {
        String facebookId = "10" + id();
        // Registers with only the Facebook id.
        String email = register(email("facebook"), null, null, facebookId);
        LoginActivity login = loginScreen();
        facebook(login, facebookId, email);

        assertEquals(PickAddressActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(facebookId, ClientPreferences.get(login).getFacebookID());
    }

    @Test
    public void facebookSignInOfAnUnknownAccountOpensTheRegistryWithItsId() throws Exception {
        String facebookId = "10" + id();
        // This e-mail is never registered, so the sign-in falls through to registration.
        String email = email("nuevo");
        LoginActivity login = loginScreen();
        facebook(login, facebookId, email);
        Intent next = started(login);

        assertEquals(RegistryActivity.class.getName(), next.getComponent().getClassName());
        // The registry screen gets the Facebook id, no Google id, and the e-mail and profile name
        // from the login result.
        assertEquals(facebookId, next.getStringExtra("fb_user_id"));
        assertNull(next.getStringExtra("google_user_id"));
        assertEquals(email, next.getStringExtra("user_email"));
        assertEquals("Pedro Rojas", next.getStringExtra("profile_name"));
    }
}
