/*
 * Robolectric tests of the order history, reached as a user would: from the splash screen to the
 * main screen, then "Mis pedidos" in the navigation drawer. ClientOrders places the orders first,
 * and the tests check the exact text of each row and that tapping a row opens the detail screen
 * with the right order id. With no orders, the empty message shows instead. An expired session,
 * saved through ClientPreferences, sends the user to the splash screen with a "token_message"
 * extra.
 */
package com.ralsatia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class OrdersHistoryActivityTest {

    /** From the launcher to the main screen of the signed-in client, then "Mis pedidos" in its drawer. */
    private static OrdersHistoryActivity openFromDrawer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
        // The main screen is built from the intent the splash screen recorded, then left to settle
        // while it loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Host.settle(500, 10000);
        // Starts recorded during the main screen's setup are cleared, so the next recorded start
        // is the one the drawer item makes.
        shadowOf(main).clearNextStartedActivities();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdersHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrdersHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void drawerListsTheClientsOrdersAndOpensTheChosenOne() throws Exception {
        ClientOrders.signIn();
        String first = ClientOrders.order("Condor", new int[]{2, 1}, Enumerators.PaymentsType.cash, 0)[0];
        String second = ClientOrders.order("Illimani", new int[]{3}, Enumerators.PaymentsType.creditCard, 0)[0];

        OrdersHistoryActivity history = openFromDrawer();
        ListView list = history.findViewById(R.id.list);
        // Rows appear once the orders load; two child views mean both orders are on screen.
        Host.waitFor(() -> list.getChildCount() == 2, 30000);
        Host.settle(300, 3000);
        Host.screenshot(history, System.getProperty("java.io.tmpdir") + "/orders-history.png");

        // Newest first, each with its number, status name from the server, date and total.
        List<String> texts = Host.texts(history);
        // Rows show the date as dd/MM/yyyy, and both orders were placed today.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The title comes first, then each order's number, status, date and total; the totals are
        // 36.90 for three units at 12.30 and 28.00 for the first order.
        assertEquals(List.of("Mis pedidos",
                "Pedido #" + second, "Pendiente de pago", today, "Bs. 36.90",
                "Pedido #" + first, "En proceso", today, "Bs. 28.00"), texts);
        assertEquals(View.GONE, history.findViewById(R.id.message_empty_orders).getVisibility());

        // Position 1 is the older, first order, because the newest is listed first.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderPreviewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the id as a long extra, with 0 as the fallback.
        assertEquals(Long.parseLong(first), detail.getLongExtra(OrderPreviewActivity.KEY_ORDER_ID, 0));
    }

    @Test
    public void withoutOrdersTheEmptyMessageShowsAndAnExpiredSessionGoesToLogin() throws Exception {
        Client client = ClientOrders.signIn();
        OrdersHistoryActivity history = openFromDrawer();
        Host.waitFor(() -> history.findViewById(R.id.message_empty_orders).getVisibility() == View.VISIBLE, 30000);
        // Both the list count and the visible text confirm there are no rows.
        assertEquals(0, ((ListView) history.findViewById(R.id.list)).getCount());
        assertTrue(Host.texts(history).contains(history.getString(R.string.message_empty_orders)));

        client.setTokenJwtExpiration(new Date(System.currentTimeMillis() - 60000));
        ClientPreferences.save(RuntimeEnvironment.getApplication(), client);
        // The screen is built with no extras, because the session check is what is tested.
        Activity expired = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null, 30000);
        Intent login = shadowOf(expired).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.hasExtra("token_message"));
    }
}
