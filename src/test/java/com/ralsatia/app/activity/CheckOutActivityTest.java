/*
 * Runs the checkout screen end to end against the test backend, building each cart through the
 * Shop helper and reading results from the screen, the payment and reply dialogs, and the orders
 * the Service stores. The tests cover cash payment of home delivery and the rules that tie the
 * delivery type to address, office and shipping. They also cover the document type to the accepted
 * NIT/CI text, a missing stored address, out-of-stock products dropped and retried, a gift card
 * split with cash, a card payment's web page, and a QR payment confirmed through checks and push
 * messages.
 */
package com.ralsatia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.firebase.messaging.RemoteMessage;
import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.dialog.QRDialog;
import com.ralsatia.app.fcm.FCMNotificationIntentService;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.service.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class CheckOutActivityTest {

    /**
     * Delivery-type positions passed to Shop.confirm and Shop.pay; the tests show that office
     * pickup hides the shipping bar and home delivery adds Bs. 10.00.
     */
    private static final int HOME = 0, OFFICE = 1;

    /**
     * Reads a TextView of the screen by id; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order number of a reply such as "Tu pedido N.º 1001 fue enviado...". */
    private static long orderId(Dialog reply) {
        // The regex keeps the first run of digits, so the order number must precede the delivery
        // date that follows it in the reply.
        return Long.parseLong(Shop.text(reply, R.id.text).replaceAll("^\\D*(\\d+).*$", "$1"));
    }

    /**
     * Fails unless the dialog showing now has exactly that message, then dismisses it with accept.
     */
    private static void accept(Activity activity, int message) {
        assertEquals(activity.getString(message), Shop.text(Host.dialog(), R.id.message));
        Host.dialog().findViewById(R.id.accept).performClick();
    }

    /** Home delivery, the type pre-checked (left untouched), with its shipping, a NIT/CI typed wrong then right, paid in cash: the order placed. */
    @Test
    public void orderIsPlacedAndPaidInCash() throws Exception {
        Shop shop = new Shop();
        shop.add("Condor", 2);
        shop.add("Arroz", 1);
        CheckOutActivity checkout = shop.checkout();
        // The CI with a letter is refused with an error dialog before any payment dialog opens.
        Shop.confirm(checkout, HOME, "45A7890");
        accept(checkout, R.string.message_error_nit_ci);
        assertEquals("Calle Jaén 711", text(checkout, R.id.street));
        assertEquals("Bs. 10.00", text(checkout, R.id.shipping));
        // Two Condor at Bs. 24.00 plus one Arroz at Bs. 9.50 make Bs. 33.50; the home shipping of
        // Bs. 10.00 brings it to Bs. 43.50.
        assertEquals("Bs. 43.50", text(checkout, R.id.total));

        Dialog payment = Shop.pay(checkout, HOME, "4567890");
        assertEquals("43.50", Shop.text(payment, R.id.total));
        // Checking cash alone fills it with the whole total.
        payment.findViewById(R.id.cashCheck).performClick();
        assertEquals("43.50", Shop.text(payment, R.id.cashPayment));
        payment.findViewById(R.id.yes).performClick();
        Dialog reply = Shop.reply();
        long id = orderId(reply);
        assertTrue(Shop.text(reply, R.id.text).matches("Tu pedido N\\.º \\d+ fue enviado\\. Fecha de entrega: \\d\\d/\\d\\d/\\d{4}"));
        // The cart is emptied once the order is placed, before the reply is dismissed.
        assertTrue(CartPreferences.getCart(checkout).isEmpty());
        reply.findViewById(R.id.yes).performClick();
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

        // Reads the order back from the backend by its id to check what was actually stored.
        Order placed = new Service(checkout).getOrder(ClientPreferences.get(checkout).getLogin(), id);
        assertEquals("2", placed.getDeliveryType());
        assertEquals("4567890", placed.getNIT());
        // Two product lines plus the shipping line, product 60000.
        assertEquals(3, placed.getCollectionDetailOrder().size());
        assertTrue(placed.getCollectionDetailOrder().stream().anyMatch(d -> d.getProductId() == 60000L));
        assertEquals(Enumerators.PaymentsType.cash, placed.getCollectionPaymentTypes().get(0).getId());
        assertEquals(43.5, placed.getTotal(), 0.001);
    }

    /** The delivery type decides address, office and shipping; only CI and NIT take digits alone. */
    @Test
    public void deliveryTypeAndDocumentRules() throws Exception {
        Shop shop = new Shop();
        shop.add("Condor", 1);
        CheckOutActivity checkout = shop.checkout();
        // Office pickup puts the office address in the confirm dialog; cancel returns to the
        // screen for the next checks.
        Dialog confirm = Shop.confirm(checkout, OFFICE, "4567890");
        assertEquals("Oficina central, Av. Arce 2519", Shop.text(confirm, R.id.address));
        confirm.findViewById(R.id.cancel).performClick();
        assertEquals(2, ((RadioGroup) checkout.findViewById(R.id.officeGroup)).getChildCount());
        assertEquals(View.GONE, checkout.findViewById(R.id.shippingBar).getVisibility());
        // One Condor at Bs. 12.00, with no shipping for pickup.
        assertEquals("Bs. 12.00", text(checkout, R.id.total));

        AppCompatSpinner documents = checkout.findViewById(R.id.documentTypeSpinner);
        documents.setSelection(1); // NIT
        // With NIT selected, the hyphen makes the text invalid; switching to home delivery also
        // shows the shipping bar, so the total becomes 12 + 10 = Bs. 22.00.
        Shop.confirm(checkout, HOME, "12-34");
        accept(checkout, R.string.message_error_nit_ci);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.shippingBar).getVisibility());
        assertEquals("Bs. 22.00", text(checkout, R.id.total));
        documents.setSelection(2); // passport
        // A passport number may carry letters, so the confirm dialog opens and shows it as typed.
        confirm = Shop.confirm(checkout, HOME, "AB12345");
        assertEquals("Calle Jaén 711", Shop.text(confirm, R.id.address));
        assertEquals("AB12345", Shop.text(confirm, R.id.nit));
    }

    /** A client whose addresses were never stored on the device: home delivery asks for one. */
    @Test
    public void homeDeliveryWithoutStoredAddressesAsksForOne() throws Exception {
        Shop shop = new Shop();
        shop.add("Condor", 1);
        // Both keys are removed before the checkout is built, so the screen starts with no
        // addresses to show.
        shop.main.getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE).edit().remove("address").remove("default").commit();
        CheckOutActivity checkout = shop.checkout();
        assertEquals(checkout.getString(R.string.message_empty_address_list), text(checkout, R.id.reference));
        // Home delivery without an address is refused with a prompt to pick one.
        Shop.confirm(checkout, HOME, "4567890");
        accept(checkout, R.string.message_select_address);
    }

    /** A reply naming products without stock: they are dropped from the order and cart, and it is paid again. */
    @Test
    public void productsWithoutStockAreDroppedAndTheOrderRetried() throws Exception {
        Shop shop = new Shop();
        shop.add("Condor", 2);
        // The backend has too little stock for this quantity, so its reply names that product and
        // the order is not placed.
        shop.add("Naranja", 31);
        CheckOutActivity checkout = shop.checkout();
        Dialog payment = Shop.pay(checkout, OFFICE, "4567890");
        payment.findViewById(R.id.cashCheck).performClick();
        payment.findViewById(R.id.yes).performClick();
        Dialog reply = Shop.reply();
        assertEquals("No hay stock suficiente de: Cóndor Naranja 2 L", Shop.text(reply, R.id.text));
        assertEquals(checkout.getString(R.string.clean_products_continue), Shop.text(reply, R.id.goCart));
        // This button, labelled to clean and continue, removes the named product from the cart and
        // recomputes the total.
        reply.findViewById(R.id.goCart).performClick();

        assertEquals(1, CartPreferences.getCart(checkout).size());
        // Only the two Condor at Bs. 12.00 remain: Bs. 24.00 at an office, with no shipping.
        assertEquals("Bs. 24.00", text(checkout, R.id.total));
        // The same payment dialog stays open with the cash amount updated, so pressing yes again
        // resends the order.
        assertTrue(payment.isShowing());
        assertEquals("24.00", Shop.text(payment, R.id.cashPayment));
        payment.findViewById(R.id.yes).performClick();
        assertTrue(Shop.text(Shop.reply(), R.id.text).contains("fue enviado"));
    }

    /** A gift card pays its company's lines without ICE and the shipping; the rest goes to cash. */
    @Test
    public void giftCardPaysItsShareAndCashTheRest() throws Exception {
        Shop shop = new Shop();
        shop.add("Condor", 2);  // company 1: Bs. 24
        shop.add("Arroz", 4);   // company 2: Bs. 38
        CheckOutActivity checkout = shop.checkout();
        Dialog payment = Shop.pay(checkout, HOME, "4567890");
        payment.findViewById(R.id.giftCardCheck).performClick();
        // Each part of the card code goes in its own field; setting the third leads to a lookup
        // whose result appears later, hence the waits.
        EditText third = payment.findViewById(R.id.giftCard3);
        ((EditText) payment.findViewById(R.id.giftCard1)).setText("RALS");
        ((EditText) payment.findViewById(R.id.giftCard2)).setText("2024");
        third.setText("9999");
        assertTrue(Host.waitFor(() -> Shop.shown(payment, R.id.errorGiftCard), 20000));
        assertEquals("La tarjeta de regalo no existe.", Shop.text(payment, R.id.errorGiftCard));

        third.setText("0200");
        assertTrue(Host.waitFor(() -> Shop.shown(payment, R.id.balanceGiftCard), 20000));
        // A card with enough balance shows what it has left.
        assertEquals("Saldo restante de la tarjeta: Bs. 166.00", Shop.text(payment, R.id.balanceGiftCard));
        third.setText("0050");
        assertTrue(Host.waitFor(() -> Shop.text(payment, R.id.balanceGiftCard).contains("solo uso"), 20000));
        assertEquals("Tarjeta de un solo uso por Bs. 50.00", Shop.text(payment, R.id.balanceGiftCard));
        // Of the Bs. 72.00 total (24 + 38 + 10 shipping), the card covers Bs. 34.00, less than its
        // Bs. 50.00.
        assertEquals("34.00", Shop.text(payment, R.id.giftCardPayment));
        payment.findViewById(R.id.yes).performClick();
        // The card alone does not cover the total, so yes is refused with a toast and the no-funds
        // notice is shown.
        assertEquals(checkout.getString(R.string.message_insufficent_payment_method), ShadowToast.getTextOfLatestToast());
        assertTrue(Shop.shown(payment, R.id.noFoundsGiftCard));

        payment.findViewById(R.id.cashCheck).performClick();
        // Adding cash fills in the remainder: 72.00 - 34.00 = 38.00.
        assertEquals("38.00", Shop.text(payment, R.id.cashPayment));
        payment.findViewById(R.id.yes).performClick();
        long id = orderId(Shop.reply());
        Service service = new Service(checkout);
        // Looking up the single-use card after the order must fail with the already-used message.
        try {
            service.getGiftCard("RALS20240050");
            fail("a single-use card is used once");
        } catch (Exception e) {
            assertEquals("La tarjeta de regalo ya fue utilizada.", e.getMessage());
        }
        service.cancelOrder(String.valueOf(id)); // gives the card back for other runs
    }

    /** A card payment: the reply's payment link opens the order's payment page. */
    @Test
    public void cardOrderOpensItsPaymentPage() throws Exception {
        Shop shop = new Shop();
        shop.add("Condor", 1);
        CheckOutActivity checkout = shop.checkout();
        Dialog payment = Shop.pay(checkout, OFFICE, "4567890");
        // Choosing card payment disables the cash option.
        payment.findViewById(R.id.khipuCheck).performClick();
        assertFalse(payment.findViewById(R.id.cashCheck).isEnabled());
        payment.findViewById(R.id.yes).performClick();
        Dialog reply = Shop.reply();
        long id = orderId(reply);
        assertTrue(Shop.text(reply, R.id.text).endsWith("Completa el pago con tarjeta."));
        reply.findViewById(R.id.yes).performClick();

        // Accepting the reply starts the web screen with the order id as an extra; building it
        // loads the payment link for that id.
        Intent page = shadowOf(checkout).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(id, page.getLongExtra(CheckOutActivity.KEY_ORDER, 0));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        String link = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(link, link.matches("https://localhost:\\d+/pay/" + id));
        assertTrue(CartPreferences.getCart(checkout).isEmpty());
    }

    /** A QR payment: the order's QR, its status checked until paid, a push for the order, the image saved. */
    @Test
    public void qrOrderWaitsForItsPayment() throws Exception {
        Shop shop = new Shop();
        shop.add("Arroz", 1);
        CheckOutActivity checkout = shop.checkout();
        Dialog payment = Shop.pay(checkout, HOME, "4567890");
        // QR payment shows a QRDialog instead of the plain reply; its title carries the order id
        // after '#'.
        payment.findViewById(R.id.qrRalsatiaCheck).performClick();
        payment.findViewById(R.id.yes).performClick();
        assertTrue(Host.waitFor(() -> Host.dialog() instanceof QRDialog, 20000));
        QRDialog qr = (QRDialog) Host.dialog();
        String title = Shop.text(qr, R.id.title);
        long id = Long.parseLong(title.substring(title.indexOf('#') + 1));
        assertNotNull(((ImageView) qr.findViewById(R.id.image)).getDrawable());

        // A first check before any payment leaves the dialog on the pending message.
        qr.findViewById(R.id.yes).performClick();
        assertTrue(Host.waitFor(() -> Shop.text(qr, R.id.message).equals(checkout.getString(R.string.qr_payment_pending)), 20000));
        // Saving the QR image is reported with a toast.
        qr.findViewById(R.id.save).performClick();
        assertEquals("Se guardo la imagen en tu Galeria", ShadowToast.getTextOfLatestToast());

        FCMNotificationIntentService push = Robolectric.buildService(FCMNotificationIntentService.class).create().get();
        // A push for another order id (id + 1000) must leave the dialog unpaid.
        push.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .setData(Map.of("type", "1", "orderId", String.valueOf(id + 1000))).build());
        assertFalse(qr.isPaidOut);

        // A check in flight when the push came answers pending: the dialog stays paid.
        qr.findViewById(R.id.yes).performClick();
        push.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .setData(Map.of("type", "1", "orderId", String.valueOf(id))).build());
        // The private checking field is read by reflection to know when the in-flight check has
        // returned, before the message is asserted.
        assertTrue(Host.waitFor(() -> !(boolean) ReflectionHelpers.getField(qr, "checking"), 20000));
        assertEquals(checkout.getString(R.string.qr_paid_out), Shop.text(qr, R.id.message));
        assertEquals(checkout.getString(R.string.accept), Shop.text(qr, R.id.yes));
        // Though the push marked it paid, the checkout has not finished yet.
        assertFalse(checkout.isFinishing());

        // Once the backend marks the order paid, pressing the button closes the checkout with
        // RESULT_OK.
        Backend.markPaid(id);
        qr.findViewById(R.id.yes).performClick();
        assertTrue(Host.waitFor(checkout::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
    }
}
