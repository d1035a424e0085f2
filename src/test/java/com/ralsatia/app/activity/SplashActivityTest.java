/*
 * Drives SplashActivity under Robolectric through each way its start can end: the plain start
 * screen, passing checks that offer login, registration, catalogue and terms, a stored session
 * that moves on to address picking or the main screen, an outdated version, missing Play services,
 * no connection, and a rejected or expired session. All tests but
 * missingPlayServicesShowsItsMessage install ShadowGoogleApiAvailability through @Config, and that
 * one test expects the Play services message. Tests that reach the server call Backend.start() or
 * the Launch helpers first. Each reads navigation through the activity shadow's
 * getNextStartedActivity, which hands out each started Intent once and then removes it.
 */
package com.ralsatia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Application context the tests use to read shared preferences, strings and system services,
     * and to change the package and connectivity shadows before an activity is built.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void launcherShowsTheStartScreen() {
        // No backend is started here, and only the terms link is asserted, so this test does not
        // depend on whether the later start-up checks pass.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle(500, 20000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.termsCondition).getVisibility());
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.terms_condition)));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void passingChecksOfferLoginRegisterCatalogAndTerms() throws Exception {
        // Started before the activity is built, because SplashActivity runs its start-up checks as
        // soon as setup() creates it.
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The catalogue button turning visible marks the end of the checks, so the assertions
        // below read a finished screen.
        Host.waitFor(() -> splash.catalogButton.getVisibility() == View.VISIBLE, 30000);
        Host.settle(300, 10000);

        // The retry button stays hidden when every check passes.
        assertEquals(View.GONE, splash.retryButton.getVisibility());
        assertTrue(Host.texts(splash).containsAll(Arrays.asList("Iniciar sesión", "Crear cuenta", "Ver catálogo")));
        // This is asserted before any click: getNextStartedActivity removes what it returns, and
        // any navigation at start-up would show up here instead of in the click checks.
        assertNull("Sin sesión guardada no debe salir del inicio", shadowOf(splash).getNextStartedActivity());
        // Each click's intent is taken at once with started(), so every assertion sees only the
        // intent its own click produced.
        splash.login.performClick();
        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
        splash.register.performClick();
        assertEquals(RegistryActivity.class.getName(), started(splash).getComponent().getClassName());
        splash.catalogButton.performClick();
        assertEquals(CityActivity.class.getName(), started(splash).getComponent().getClassName());
        splash.findViewById(R.id.termsCondition).performClick();
        // The terms link opens an external ACTION_VIEW intent on a fixed URL, not an activity of
        // the app.
        Intent terms = started(splash);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://example.com/ralsatia/terminos-y-condiciones", terms.getDataString());
    }

    /**
     * The unchecked warning comes from casting the Serializable promotions extra to
     * List<Promotion>.
     */
    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    @SuppressWarnings("unchecked")
    public void storedSessionOpensPickAddressThenMainWithItsPromotions() throws Exception {
        Launch.signIn(null, false);

        // splashNext gives the intent that SplashActivity starts for the stored session; with no
        // default address yet, this is PickAddressActivity carrying the promotions under
        // MainActivity.KEY_PROMOTIONS.
        Intent first = Launch.splashNext();
        assertEquals(PickAddressActivity.class.getName(), first.getComponent().getClassName());
        List<Promotion> promotions = (List<Promotion>) first.getSerializableExtra(MainActivity.KEY_PROMOTIONS);
        assertEquals(Arrays.asList("promo_condor_cola.png", "promo_arroz.png"),
                Arrays.asList(promotions.get(0).getName(), promotions.get(1).getName()));
        // 999 as the default makes a missing key fail the check instead of matching; the stored
        // user type must be 3.
        assertEquals(3L, app.getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE).getLong("userType", 999));
        assertEquals("Calle Jaén 711", AddressPreferences.get(app).get(0).getDescription());

        // With a default address (what the address screen stores) the start goes straight to the catalog.
        AddressPreferences.setDefault(app, AddressPreferences.get(app).get(0));
        assertEquals(MainActivity.class.getName(), Launch.splashNext().getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void oldVersionGetsTheStoreDialog() throws Exception {
        Backend.start();
        // The version name is set to 0.9 before the activity is built, because it is read during
        // start-up; the expected message compares 0.9 with the required 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> Host.dialog() != null, 30000);

        List<String> texts = Host.texts(splash);
        // texts.toString() is passed as the failure message, so a missing sentence prints every
        // visible text.
        assertTrue(texts.toString(), texts.contains("Tu versión de la aplicación (0.9) ya no es compatible. Instala la "
                + "versión 1.0 o superior desde Google Play para continuar."));
        // An outdated version blocks the app, so the catalogue is not offered.
        assertFalse(texts.contains("Ver catálogo"));
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100, 2000);
        // The dialog's positive button opens the Play Store page for the app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralsatia.app", started(splash).getDataString());
    }

    @Test
    public void missingPlayServicesShowsItsMessage() {
        // Without ShadowGoogleApiAvailability, the Play services check fails before any other
        // start-up step.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle(300, 5000);
        assertTrue(Host.texts(splash).contains(app.getString(R.string.message_google_play_services)));
        // A failed check leaves the catalogue button hidden.
        assertEquals(View.GONE, splash.catalogButton.getVisibility());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void noConnectionShowsItsMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is reported as DISCONNECTED before the activity starts, so the
        // connectivity check sees no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle(300, 5000);
        assertTrue(Host.texts(splash).contains("No hay conexión a internet."));
        assertEquals(View.GONE, splash.catalogButton.getVisibility());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void rejectedOrExpiredSessionIsExplained() throws Exception {
        // A session the backend rejected (App.runLoginActivity): the local state goes, the message shows.
        Client client = Launch.signIn(null, true);
        SharedPreferences prefs = app.getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE);
        // These keys are written only so the test can see them removed; commit() writes
        // synchronously, so they are stored before SplashActivity starts.
        prefs.edit().putLong("userType", 3).putString("invoice_name", "ROCA").commit();
        // The token_message extra is how SplashActivity receives a rejected session; its text is
        // shown as given.
        Intent rejected = new Intent(app, SplashActivity.class).putExtra("token_message", "Tu sesión fue cerrada.");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, rejected).setup().get();
        Host.settle(500, 30000);
        assertTrue(Host.texts(splash).contains("Tu sesión fue cerrada."));
        // Every listed key must be gone after the rejected start, not only the session itself.
        for (String key : new String[]{"user", "userType", "default", "address", "invoice_name"})
            assertFalse(key, prefs.contains(key));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A stored session whose token has expired: it says so and stays on the start screen.
        client.setTokenJwtExpiration(new Date(System.currentTimeMillis() - 60000));
        // The session is saved again so that the next SplashActivity reads the expired date.
        ClientPreferences.save(app, client);
        Activity expired = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait ends as soon as the token error text appears; the assertion that follows makes
        // the test fail if the wait ran out instead.
        Host.waitFor(() -> Host.texts(expired).contains(app.getString(R.string.message_token_error)), 30000);
        assertTrue(Host.texts(expired).contains(app.getString(R.string.message_token_error)));
        assertNull(shadowOf(expired).getNextStartedActivity());
    }

    /**
     * Returns the next intent the activity started and removes it, so consecutive calls see
     * consecutive starts.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
