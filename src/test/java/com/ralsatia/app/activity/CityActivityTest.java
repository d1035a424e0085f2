/*
 * Follows a guest from the launcher to the catalog against the test backend. The splash screen's
 * catalog button opens the city list, the city at position 2 starts the catalog with a guest
 * email, and the catalog shows its four divisions, a drawer offering only sign-in, and a cart that
 * asks for an account.
 */
package com.ralsatia.app.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class CityActivityTest {

    @Test
    public void guestPicksACityAndBrowsesItsCatalog() throws Exception {
        // Starts the test backend before the splash screen loads anything.
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher shows its catalog button later, so the wait polls for it before clicking.
        Host.waitFor(() -> splash.catalogButton.getVisibility() == View.VISIBLE, 30000);
        splash.catalogButton.performClick();
        CityActivity cities = Robolectric.buildActivity(CityActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView list = cities.findViewById(R.id.list);
        // Four rows means the cities have loaded; the header text is read from the screen too.
        Host.waitFor(() -> list.getChildCount() == 4, 30000);
        assertTrue(Host.texts(cities).containsAll(Arrays.asList("Elige tu ciudad", "La Paz", "El Alto",
                "Santa Cruz de la Sierra", "Cochabamba")));

        // Position 2 is Santa Cruz de la Sierra, as the guest email in the extra shows.
        shadowOf(list).performItemClick(2);
        Intent catalog = shadowOf(cities).getNextStartedActivity();
        assertEquals("invitado.santacruz@ralsatia.bo", catalog.getStringExtra(MainActivity.KEY_EMAIL_GUEST));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, catalog).setup().get();
        RecyclerView divisions = main.findViewById(R.id.list);
        Host.waitFor(() -> divisions.getChildCount() == 4, 30000);
        assertTrue(main.isUserGuest);
        assertTrue(Host.texts(main).containsAll(Arrays.asList("Refrescos", "Abarrotes", "Licores", "Cigarrillos")));

        NavigationView drawer = main.findViewById(R.id.nav_view);
        List<CharSequence> entries = new ArrayList<>();
        Menu menu = drawer.getMenu();
        // Only visible items are collected, so items hidden for guests do not count.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) entries.add(menu.getItem(i).getTitle());
        assertEquals(Collections.singletonList("Iniciar sesión"), entries);
        // The drawer header shows the guest email in place of a client's.
        assertEquals("invitado.santacruz@ralsatia.bo",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.email)).getText().toString());
        // A guest's cart asks for an account.
        main.findViewById(R.id.shoppingCart).performClick();
        assertTrue(Host.texts(main).contains("Inicia sesión para hacer un pedido."));
    }
}
