/*
 * Robolectric tests of the order detail screen, opened with an order id under KEY_ORDER_ID.
 * ClientOrders signs a client in and places orders on the backend, then the screen's text views
 * and list are checked once its totals appear. A screenshot is taken for inspection, using native
 * graphics and a fixed screen size. The second test covers an order id that fails to load, which
 * shows an error dialog and then closes the screen, and an expired session, which sends the user
 * to the splash screen with a "token_message" extra.
 */
package com.ralsatia.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
@Config(shadows = ShadowGoogleApiAvailability.class, qualifiers = "w360dp-h760dp")
public class OrderPreviewActivityTest {

    /** Opens the order as the history does when one of its rows is chosen. */
    private static OrderPreviewActivity open(long orderId) {
        // KEY_ORDER_ID is put as a long, so the order id has to be parsed from the string that
        // ClientOrders returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPreviewActivity.class);
        intent.putExtra(OrderPreviewActivity.KEY_ORDER_ID, orderId);
        return Robolectric.buildActivity(OrderPreviewActivity.class, intent).setup().get();
    }

    private static String text(OrderPreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderWithItsLinesPaymentAndTotalsApartFromShipping() throws Exception {
        ClientOrders.signIn();
        // Two lines of 3 and 2 units, paid in cash, with 10 matching the Bs. 10.00 shipping row
        // checked below; element 0 of the result is the order number.
        String id = ClientOrders.order("Illimani", new int[]{3, 2}, Enumerators.PaymentsType.cash, 10)[0];

        OrderPreviewActivity preview = open(Long.parseLong(id));
        // The total is filled in last, so the test waits for it and then settles before taking the
        // screenshot and reading the views.
        Host.waitFor(() -> text(preview, R.id.total).length() > 0, 30000);
        Host.settle(300, 3000);
        Host.screenshot(preview, System.getProperty("java.io.tmpdir") + "/order-preview.png");

        assertEquals("Pedido : #" + id, text(preview, R.id.title));
        assertEquals("En proceso", text(preview, R.id.state));
        // The payment text is compared exactly, including its trailing space and newline.
        assertEquals("Efectivo (62.70) \n", text(preview, R.id.paymentType));
        assertEquals("Cédula de identidad", text(preview, R.id.documentTypeName));
        // The shipping line (product 60000) is not listed: it has its own row.
        ListView list = preview.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        List<String> texts = Host.texts(preview);
        // 3 × 10.00 = 30.00 and 2 × 6.50 = 13.00, which make the 43.00 subtotal below.
        assertTrue(texts.containsAll(List.of("Cerveza Illimani 620 ml", "Cantidad: 3", "Bs. 10.00",
                "Cerveza Illimani lata 355 ml", "Cantidad: 2", "Bs. 6.50")));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.shippingBar).getVisibility());
        assertEquals("Bs. 10.00", text(preview, R.id.shipping));
        assertEquals(View.GONE, preview.findViewById(R.id.giftCardBar).getVisibility());
        // 62.70 total = 43.00 of products + 9.70 of both ICE + 10.00 of shipping.
        assertEquals("43.00 Bs.", text(preview, R.id.subTotal));
        assertEquals("9.70 Bs.", text(preview, R.id.ice));
        assertEquals("62.70 Bs.", text(preview, R.id.total));
    }

    @Test
    public void anUnknownOrderShowsTheErrorAndAnExpiredSessionGoesToLogin() throws Exception {
        Client client = ClientOrders.signIn();
        OrderPreviewActivity missing = open(999999L);
        // The loading dialog is skipped; the test waits for the error dialog that follows it.
        Host.waitFor(() -> Host.dialog() != null && !(Host.dialog() instanceof android.app.ProgressDialog), 30000);
        assertTrue(Host.texts(missing).contains(missing.getString(R.string.message_order_not_loaded)));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error dialog's positive button closes the screen.
        assertTrue(Host.waitFor(missing::isFinishing, 2000));

        // The token expired a minute ago and is saved, so the next screen reads an expired
        // session.
        client.setTokenJwtExpiration(new Date(System.currentTimeMillis() - 60000));
        ClientPreferences.save(RuntimeEnvironment.getApplication(), client);
        OrderPreviewActivity expired = open(1L);
        Host.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null, 30000);
        Intent login = shadowOf(expired).getNextStartedActivity();
        // Instead of the order, the screen sends the user to the splash screen and passes the
        // message along.
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.hasExtra("token_message"));
    }
}
