package com.ralsatia.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.adapter.ProductAdapter;
import com.ralsatia.app.dialog.ConfirmOrderDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in client shopping from the app's start: the launcher leads to the main screen, where
 * products are searched and opened, the cart is opened and the checkout started, each as a user
 * clicks them (the host builds each started activity from its intent).
 */
final class Shop {

    final ActivityController<MainActivity> controller;
    final MainActivity main;

    /** A new client of La Paz signed in (with one address), past the launcher and its promotions. */
    Shop() throws Exception {
        ClientOrders.signIn();
        // A device where the client already let the app use the gallery (the checkout asks).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
        Host.settle(300, 10000);
        // A promotions dialog may or may not appear; it is closed only if shown.
        if (Host.dialog() != null) Host.dialog().findViewById(R.id.closeBtn).performClick();
    }

    /** Searches a word and waits for its product list. */
    RecyclerView search(String word) {
        RecyclerView list = main.findViewById(R.id.list);
        // Each search sets a new adapter; waiting for a different one keeps the previous list from
        // being read.
        Object before = list.getAdapter();
        SearchView search = main.findViewById(R.id.searchView);
        // The search view is expanded first, then the query is submitted.
        search.setIconified(false);
        search.setQuery(word, true);
        // The first row must be laid out before it can be clicked.
        assertTrue(Host.waitFor(() -> list.getAdapter() != before && list.getAdapter() instanceof ProductAdapter
                && list.findViewHolderForAdapterPosition(0) != null, 20000));
        return list;
    }

    /** Opens the first product found for the word. */
    MyProductActivity open(String word) {
        search(word).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(MyProductActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Puts the first product found for the word in the cart, in the quantity given, and comes back. */
    void add(String word, int quantity) {
        MyProductActivity product = open(word);
        ((EditText) product.findViewById(R.id.quantity)).setText(String.valueOf(quantity));
        product.findViewById(R.id.save).performClick();
        // The main screen resumes as it would when the product screen closes.
        controller.resume();
    }

    MyCartActivity cart() {
        tap(main.findViewById(R.id.shoppingCart));
        return Robolectric.buildActivity(MyCartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** From the cart to the checkout, once its delivery types and offices are loaded. */
    CheckOutActivity checkout() {
        MyCartActivity cart = cart();
        cart.findViewById(R.id.checkout).performClick();
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        RadioGroup types = checkout.findViewById(R.id.deliveryType);
        assertTrue(Host.waitFor(() -> types.getChildCount() > 0, 20000));
        return checkout;
    }

    /** Picks the delivery type (its position), fills the billing data and confirms: the order's summary (or an error). */
    static Dialog confirm(CheckOutActivity checkout, int delivery, String nit) {
        RadioGroup types = checkout.findViewById(R.id.deliveryType);
        // delivery is a child position in the radio group. A position out of range gives no child
        // and the call fails.
        types.check(types.getChildAt(delivery).getId());
        ((EditText) checkout.findViewById(R.id.document)).setText("PEREZ");
        ((EditText) checkout.findViewById(R.id.nit)).setText(nit);
        tap(checkout.findViewById(R.id.confirmOrder));
        return Host.dialog();
    }

    /** Confirms the order's summary: the payment dialog. */
    static Dialog pay(CheckOutActivity checkout, int delivery, String nit) {
        Dialog summary = confirm(checkout, delivery, nit);
        assertTrue(summary instanceof ConfirmOrderDialog);
        summary.findViewById(R.id.yes).performClick();
        return Host.dialog();
    }

    /** Waits for the reply of the order posted: the success or failure dialog. */
    static Dialog reply() {
        // Both the success dialog and the failure dialog have the "goCart" view.
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.goCart) != null, 20000));
        return Host.dialog();
    }

    /** A tap some time after the last one (ButterKnife's click listeners take one tap until the looper runs). */
    static void tap(View view) {
        Host.idle();
        view.performClick();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static boolean shown(Dialog dialog, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both count as hidden.
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
