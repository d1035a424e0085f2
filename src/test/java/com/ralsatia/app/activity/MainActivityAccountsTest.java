/*
 * Robolectric tests cover the account actions of the signed-in main screen: switching the account
 * type from a picker dialog, and signing out. Both tests log in through the login screen and pass
 * the address picker. They then read the stored user type and the cart from shared preferences.
 */
package com.ralsatia.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.sale.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ralsatia.app.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class MainActivityAccountsTest {

    /** The catalog after logging in from the start and picking the first address. */
    private static MainActivity signedIn(String email, String password) throws Exception {
        // Waits up to 30 s for the login screen to finish, which happens only after a successful
        // login, before taking the screen it opened.
        LoginActivity login = loginScreen();
        enter(login, email, password);
        Host.waitFor(login::isFinishing, 30000);
        return Accounts.main(next(login, PickAddressActivity.class));
    }

    /** The account type picker, if it is on screen. */
    private static AlertDialog picker() {
        // Only a showing AlertDialog that has a list view counts, so message dialogs are skipped;
        // null means no picker is on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null)
                return (AlertDialog) dialog;
        return null;
    }

    private static long userType(Context context) {
        // Returns 999 when no user type is stored, so the 999 read after sign-out shows the key
        // was cleared or reset.
        return context.getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE).getLong("userType", 999L);
    }

    @Test
    public void switchingTheAccountTypeClearsTheCart() throws Exception {
        // Seeded client of the backend's data with the types Cliente and Institución.
        MainActivity main = signedIn("empresa@ralsatia.bo", "ralsatia123");
        CartPreferences.saveInCart(main, new OrderDetail());
        // The seeded account has two types, so the picker opens without any action and type 3 is
        // stored at the start.
        ListView types = picker().getListView();
        assertEquals(2, types.getCount());
        assertEquals(3L, userType(main));

        // Picking the second type asks for confirmation. After yes, the stored type becomes 1 and
        // the cart is emptied.
        shadowOf(types).performItemClick(1);
        Host.settle(200, 3000);
        Host.dialog().findViewById(R.id.yes).performClick();
        Host.settle(200, 3000);
        assertEquals(1L, userType(main));
        assertTrue(CartPreferences.getCart(main).isEmpty());
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToTheStart() throws Exception {
        MainActivity main = signedIn(register(email("salida"), "clave123", null, null), "clave123");
        // A freshly registered account has a single type, so no picker appears.
        assertNull(picker());
        CartPreferences.saveInCart(main, new OrderDetail());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        Host.dialog().findViewById(R.id.yes).performClick();

        // Sign-out removes the client, the user type and the cart, then starts the splash screen
        // and finishes the main one.
        assertNull(ClientPreferences.get(main));
        assertEquals(999L, userType(main));
        assertTrue(CartPreferences.getCart(main).isEmpty());
        assertEquals(SplashActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
