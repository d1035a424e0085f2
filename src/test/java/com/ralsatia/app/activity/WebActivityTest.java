/*
 * Exercises WebActivity on a card-payment order page with a signed-in client. Going back opens a
 * menu to change the payment or cancel the order, and each choice is confirmed with a yes answer.
 * A download from the page asks for the image permission. openCardOrder places the order and opens
 * its URL, choose picks a menu entry and confirms it, and find locates the menu's ListView.
 * Outcomes are checked both on screen and through Service against the backend.
 */
package com.ralsatia.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.service.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class WebActivityTest {

    /** Opens the card payment page of a new card order as the checkout's launchKhipu does; the page loads. */
    private static WebActivity openCardOrder(String text, int[] quantities) throws Exception {
        // The order reply is already split; part 0 is the order number and part 2 is the payment
        // page URL, and both go into the intent below.
        String[] reply = ClientOrders.order(text, quantities, Enumerators.PaymentsType.creditCard, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra(CheckOutActivity.KEY_ORDER, Long.parseLong(reply[0]));
        intent.putExtra("url", reply[2]);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(reply[2], shadowOf(webView).getLastLoadedUrl());
        // onPageFinished is fired by hand, because Robolectric's WebView does not load pages
        // itself; this way the activity's page-end handling has run before the tests go on.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, reply[2]);
        return web;
    }

    /** Chooses an entry of the context menu on top, then answers "Sí" to its question. */
    private static void choose(WebActivity web, int item) {
        Host.settle(100, 2000);
        // A one-element array lets the recursive find store the ListView it reaches; with several,
        // the last one in depth-first order wins.
        ListView[] list = new ListView[1];
        find(Host.dialog().getWindow().getDecorView(), list);
        // Item 0 is the change-payment entry and item 1 is the cancel-order entry, as the tests'
        // messages show.
        shadowOf(list[0]).performItemClick(item);
        Host.settle(100, 2000);
        Host.dialog().findViewById(R.id.yes).performClick();
        // The question dialog is kept, so the wait ends only on a newer dialog that is neither
        // this one nor a ProgressDialog, that is, the outcome message.
        Dialog question = Host.dialog();
        Host.waitFor(() -> Host.dialog() != null && Host.dialog() != question
                && !(Host.dialog() instanceof android.app.ProgressDialog), 30000);
    }

    private static void find(View view, ListView[] list) {
        if (view instanceof ListView) list[0] = (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), list);
    }

    @Test
    public void changingThePaymentCancelsTheOrderOnTheBackend() throws Exception {
        ClientOrders.signIn();
        WebActivity web = openCardOrder("Condor", new int[]{1, 2});
        // The order number comes back from the intent that openCardOrder filled.
        long order = web.getIntent().getLongExtra(CheckOutActivity.KEY_ORDER, 0);
        assertEquals(View.VISIBLE, web.findViewById(R.id.back).getVisibility());

        web.findViewById(R.id.back).performClick();
        Host.settle(100, 2000);
        // The back button opens a menu offering both payment change and cancellation.
        assertTrue(Host.texts(web).containsAll(java.util.List.of(web.getString(R.string.change_payment),
                web.getString(R.string.cancel_order))));
        choose(web, 0);
        Host.screenshot(web, System.getProperty("java.io.tmpdir") + "/order-web.png");
        assertTrue(Host.texts(web).contains(web.getString(R.string.message_order_change)));
        // Changing the payment cancels the order on the server, and Service reads its state back.
        assertEquals(Enumerators.Status.Cancel, new Service(web).getOrder("", order).getStateIdc());

        // Accepting the result message closes the payment page.
        Host.dialog().findViewById(R.id.accept).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void firstImageDownloadAsksForThePermission() throws Exception {
        ClientOrders.signIn();
        WebActivity web = openCardOrder("Condor", new int[]{1});
        WebView webView = web.findViewById(R.id.webView);
        // A small PNG data URL triggers the page's download listener; this first download must
        // request READ_MEDIA_IMAGES.
        shadowOf(webView).getDownloadListener().onDownloadStart("data:image/png;base64,iVBORw0KGgo=", "", "", "image/png", 12);
        Host.settle(100, 2000);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(web).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void cancellingDeletesTheOrderAndARepeatShowsTheServerMessage() throws Exception {
        ClientOrders.signIn();
        WebActivity web = openCardOrder("Illimani", new int[]{2});
        long order = web.getIntent().getLongExtra(CheckOutActivity.KEY_ORDER, 0);

        // The system back action opens the same menu as the on-screen back button.
        web.onBackPressed();
        choose(web, 1);
        assertTrue(Host.texts(web).contains(web.getString(R.string.message_order_deleted)));
        // After cancellation, the client's order history on the server is empty.
        assertTrue(new Service(web).getOrderHistory("").isEmpty());

        // The order no longer exists: the server's message shows and the page stays.
        Host.dialog().dismiss();
        web.onBackPressed();
        choose(web, 0);
        // The server's text names the missing order; for order 42 it reads "No se encontró el
        // pedido N.º 42.".
        assertTrue(Host.texts(web).contains("No se encontró el pedido N.º " + order + "."));
        // When the server refuses, the page stays open.
        assertFalse(web.isFinishing());
    }
}
