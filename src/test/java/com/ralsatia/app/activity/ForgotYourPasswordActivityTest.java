/*
 * Tests the password-recovery screen as reached from the login after a refused password, against
 * the test backend. A valid account's email leads to a mail with a temporary password that
 * replaces the old one. A malformed email is caught on the field, and an unknown one gets the
 * backend's message while the screen stays open.
 */
package com.ralsatia.app.activity;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ralsatia.app.activity.Accounts.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class ForgotYourPasswordActivityTest {

    /** The recovery screen as the login's link opens it after a wrong password. */
    private static ForgotYourPasswordActivity forgotScreen(String email) throws Exception {
        LoginActivity login = loginScreen();
        // clave000 is wrong for the account, so the login shows an error that must be dismissed
        // before the forgot link is clicked.
        enter(login, email, "clave000");
        message();
        accept();
        login.findViewById(R.id.forgotPassword).performClick();
        return next(login, ForgotYourPasswordActivity.class);
    }

    @Test
    public void sendsTheRecoveryMailForTheUserName() throws Exception {
        String email = register(email("olvido"), "clave123", null, null);
        ForgotYourPasswordActivity forgot = forgotScreen(email);
        forgot.email.setText(email);
        forgot.send.performClick();

        assertEquals(forgot.getString(R.string.message_forgot_password_sent, email), message());
        accept();
        assertTrue(forgot.isFinishing());
        // Pulls the temporary password out of the mail sent to that address.
        String temporary = mail(email, "Tu contrase\u00f1a temporal es (\\w+)");
        assertNotNull(temporary);
        assertNull(login(email, "clave123"));
        // The temporary password signs in, but with the changed flag false.
        assertFalse(login(email, temporary).getPasswordChanged());
    }

    @Test
    public void invalidOrUnknownEmailIsRefused() throws Exception {
        ForgotYourPasswordActivity forgot = forgotScreen(register(email("olvido"), "clave123", null, null));
        // A text without '@' is rejected on the field itself.
        forgot.email.setText("olvido.prueba.bo");
        forgot.send.performClick();
        assertEquals(forgot.getString(R.string.email_invalid), forgot.email.getError());
        assertNull(Host.dialog());

        String unknown = email("nadie");
        forgot.email.setText(unknown);
        forgot.send.performClick();
        assertEquals("No existe una cuenta con el correo " + unknown + ".", message());
        accept();
        assertFalse(forgot.isFinishing());
    }
}
