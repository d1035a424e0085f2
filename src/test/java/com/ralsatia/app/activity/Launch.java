package com.ralsatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.LoginAux;
import com.ralsatia.app.service.Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup for the start and catalog screens: a new La Paz client registered and signed in
 * through the app's Service (kept as the login screen keeps it), and the launcher run until it
 * opens the catalog, for that client or for a guest city.
 */
final class Launch {

    private Launch() {
    }

    /** A new client with its registration address; that address made the default when asked. */
    static Client signIn(String whatsapp, boolean withDefault) throws Exception {
        // Every entry point here starts the backend before any Service call.
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        // An 8-character random suffix keeps each run's email unique.
        String email = "catalogo." + UUID.randomUUID().toString().substring(0, 8) + "@prueba.bo";
        Client client = new Client();
        client.setEmail(email);
        client.setPassword("clave123");
        client.setName("ANA ROCA");
        client.setDepartament(1L);
        client.setCity(1L);
        client.setAddress("Calle Jaén 711");
        client.setCellPhone("71111111");
        // May be null; signIn passes null for address tests.
        client.setWhatsapp(whatsapp);
        new Service(app).postClient(client);
        LoginAux login = new LoginAux();
        login.setUsername(email);
        login.setPassword("clave123");
        login.setProviderType(Enumerators.ProviderType.basic);
        Client session = new Service(app).postLogin(login);
        // Saved the way the login screen saves it, so screens built later find the session.
        ClientPreferences.save(app, session);
        if (withDefault) {
            // Only the registration has happened so far; the first address returned becomes the
            // default, and an empty list makes get(0) throw.
            AddressPreferences.save(app, new Service(app).getAddress(email));
            AddressPreferences.setDefault(app, AddressPreferences.get(app).get(0));
        }
        return session;
    }

    /** Runs the launcher until it opens another screen, and returns that screen's intent. */
    static Intent splashNext() throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 30 s; if nothing was started, the assert below fails with its message.
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("El inicio no abrió otra pantalla", next);
        return next;
    }

    /** The signed-in client's catalog as the launcher opens it, with its promotions dialog closed. */
    static MainActivity main() throws Exception {
        MainActivity main = shown(Robolectric.buildActivity(MainActivity.class, splashNext()).setup().get());
        // Closes the promotions dialog when one opened.
        if (Host.dialog() != null) Host.dialog().findViewById(R.id.closeBtn).performClick();
        return main;
    }

    /** A guest's catalog: the launcher's catalog button, then the city at that position. */
    static MainActivity guest(int city) throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> splash.catalogButton.getVisibility() == View.VISIBLE, 30000);
        splash.catalogButton.performClick();
        CityActivity cities = Robolectric.buildActivity(CityActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView list = cities.findViewById(R.id.list);
        // Waits until the list has a row at that position.
        Host.waitFor(() -> list.getChildCount() > city, 30000);
        shadowOf(list).performItemClick(city);
        return shown(Robolectric.buildActivity(MainActivity.class,
                shadowOf(cities).getNextStartedActivity()).setup().get());
    }

    /** Waits for the divisions grid; the notification permission request is left aside. */
    private static MainActivity shown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 30000);
        // Drops intents started while loading, such as the notification permission request, so
        // next() sees only what the test starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Clicks the item at that position of a list on screen and lets what it starts run. */
    static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, and this line then
        // throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the work the click started run before the caller checks results.
        Host.settle(500, 20000);
    }
}
