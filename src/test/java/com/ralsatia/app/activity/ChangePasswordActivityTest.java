/*
 * Exercises the change-password screen from its two entry points against the test backend. A
 * seeded account whose password was never changed is sent there by the login through a for-result
 * request, and the result is fed back to the login. A fresh password account reaches the screen
 * from the profile, while a Google-provider session must not see the entry.
 */
package com.ralsatia.app.activity;

import android.view.View;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static com.ralsatia.app.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class ChangePasswordActivityTest {

    /** Types the new password and its confirmation and saves. */
    private static void change(ChangePasswordActivity screen, String password, String confirmation) {
        screen.password.setText(password);
        screen.confirmPassword.setText(confirmation);
        screen.save.performClick();
    }

    @Test
    public void loginWithANeverChangedPasswordChangesItFirst() throws Exception {
        // Seeded client of the backend's data whose password was never changed.
        LoginActivity login = loginScreen();
        enter(login, "nuevo@ralsatia.bo", "temporal1");
        // A seeded account still on its temporary password makes the login start the change screen
        // for a result; the wait polls until that start is recorded.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 30000);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        // Cleared here so that started(login) below returns the screen launched after the answer,
        // not this request.
        shadowOf(login).clearNextStartedActivities();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, request.intent).setup().get();
        // The confirmation is one character short, so the field shows the mismatch error and no
        // dialog opens.
        change(screen, "nueva123", "nueva12");
        assertEquals(screen.getString(R.string.password_not_match), screen.confirmPassword.getError());
        assertNull(Host.dialog());
        change(screen, "nueva123", "nueva123");

        assertEquals(screen.getString(R.string.message_password_changed), message());
        accept();
        assertTrue(ClientPreferences.get(screen).getPasswordChanged());
        // Delivers the screen's result code to the login's request as Android would on finish; the
        // login then opens the splash screen.
        answer(login, request, shadowOf(screen).getResultCode(), null);
        assertEquals(SplashActivity.class.getName(), started(login).getComponent().getClassName());
        // The old password is refused, and the new one signs in with the changed flag set.
        assertNull(login("nuevo@ralsatia.bo", "temporal1"));
        assertTrue(login("nuevo@ralsatia.bo", "nueva123").getPasswordChanged());
    }

    @Test
    public void profileOffersTheChangeToPasswordAccountsOnly() throws Exception {
        String email = register(email("cambio"), "clave123", null, null);
        ClientPreferences.save(RuntimeEnvironment.getApplication(), login(email, "clave123"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity screen = next(profile, ChangePasswordActivity.class);
        change(screen, "otra456", "otra456");
        message();
        accept();
        assertTrue(screen.isFinishing());
        assertNotNull(login(email, "otra456"));

        // nanoTime makes the Google id unique per run; it is the id at registration and the
        // credential at login.
        String googleId = "g" + System.nanoTime();
        String google = register(email("cambio.google"), null, googleId, null);
        ClientPreferences.save(profile, login(google, googleId, Enumerators.ProviderType.google));
        ProfileActivity social = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.GONE, social.findViewById(R.id.changePassword).getVisibility());
    }
}
