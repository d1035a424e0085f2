/*
 * Robolectric tests that drive the product screen end to end: a Shop object opens a product, the
 * test changes its quantity and checks the totals, opens a gallery image, and saves the line to
 * the cart that CartPreferences stores. After each save, shop.controller.resume() brings back the
 * main screen so its item counter and list reflect the cart, and the last step removes the line
 * through a confirmation dialog. The second test searches first and answers an age dialog, then
 * checks how the quantity is clamped and how the ICE taxes add up on the saved line.
 */
package com.ralsatia.app.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.entity.sale.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class MyProductActivityTest {

    /**
     * Reads a view's text as a String, so assertions compare plain strings; the id must point at a
     * TextView or the cast fails.
     */
    private static String text(MyProductActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Quantity and totals, the gallery's original image, add, update, and removal from the main list. */
    @Test
    public void productIsAddedUpdatedAndRemovedFromTheList() throws Exception {
        Shop shop = new Shop();
        MyProductActivity product = shop.open("Condor");
        assertEquals("Cóndor Cola 2 L", text(product, R.id.title));
        // The unit price is 12.00, so one unit gives Bs. 12.00 and the plus button makes it 2 ×
        // 12.00 = 24.00, which the save button's label repeats.
        assertEquals("Bs. 12.00", text(product, R.id.total));
        product.findViewById(R.id.plus).performClick();
        assertEquals("Bs. 24.00", text(product, R.id.total));
        assertEquals("Agregar al pedido (Bs. 24.00)", text(product, R.id.save));

        RecyclerView gallery = product.findViewById(R.id.rvgallery);
        assertEquals(2, gallery.getAdapter().getItemCount());
        // Position 1 is the second of the two gallery images, and clicking it only records an
        // intent for the image screen, which is read back on the next line.
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent original = shadowOf(product).getNextStartedActivity();
        assertEquals("1_1001_1.png", original.getStringExtra(MyImageActivity.KEY_PRODUCT_URL_ORIGINAL));
        // Robolectric does not start the recorded activity by itself, so the image screen is built
        // from that intent to check that it opens and does not finish.
        MyImageActivity image = Robolectric.buildActivity(MyImageActivity.class, original).setup().get();
        assertFalse(image.isFinishing());
        assertEquals("Imagen del producto", image.getSupportActionBar().getTitle().toString());

        // Saving closes the product screen; the main screen must be resumed before its counter
        // shows the new line.
        product.findViewById(R.id.save).performClick();
        assertTrue(product.isFinishing());
        shop.controller.resume();
        // The counter shows 1 although two units were added, because it counts cart lines, not
        // units.
        assertEquals("1", ((TextView) shop.main.findViewById(R.id.items)).getText().toString());

        // Opening the same product again loads its cart line (quantity 2), so saving updates that
        // line instead of adding a second one, as the size check of 1 confirms.
        MyProductActivity again = shop.open("Condor");
        assertEquals("2", text(again, R.id.quantity));
        again.findViewById(R.id.plus).performClick();
        again.findViewById(R.id.save).performClick();
        shop.controller.resume();
        List<OrderDetail> cart = CartPreferences.getCart(shop.main);
        assertEquals(1, cart.size());
        assertEquals(Integer.valueOf(3), cart.get(0).getQuantity());
        // 3 units × 12.00 = 36.00.
        assertEquals(36.0, cart.get(0).getTotal(), 0.001);

        RecyclerView list = shop.main.findViewById(R.id.list);
        // The list's view holder can be null before the RecyclerView has laid out its rows, so the
        // test settles before looking up position 0.
        Host.settle(200, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        assertEquals(shop.main.getString(R.string.confirm_remove_item), Shop.text(Host.dialog(), R.id.text));
        Host.dialog().findViewById(R.id.yes).performClick();
        assertTrue(CartPreferences.getCart(shop.main).isEmpty());
        // Confirming the removal empties both the stored cart and the counter.
        assertEquals("0", ((TextView) shop.main.findViewById(R.id.items)).getText().toString());
    }

    /** The quantity stays between 1 and the configured limit; the taxes (ICE) go into the totals and the line. */
    @Test
    public void quantityIsKeptInRangeAndTaxesAreAdded() throws Exception {
        Shop shop = new Shop();
        SearchView search = shop.main.findViewById(R.id.searchView);
        // The search view must be expanded before a query is submitted; submitting this query
        // brings up the age dialog the test accepts.
        search.setIconified(false);
        search.setQuery("Illimani", true);
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.yes) != null, 20000));
        Host.dialog().findViewById(R.id.yes).performClick(); // of age
        MyProductActivity product = shop.open("Illimani");
        EditText quantity = product.findViewById(R.id.quantity);
        assertEquals("Bs. 12.30", text(product, R.id.unitPrice));
        // Minus at quantity 1 does nothing, which keeps the lower bound.
        product.findViewById(R.id.minus).performClick();
        assertEquals("1", quantity.getText().toString());
        // Typed values are clamped too: 0 becomes 1 and 500 becomes the limit of 100, so the total
        // is 100 × 12.30 = 1,230.00, with a thousands separator.
        quantity.setText("0");
        assertEquals("1", quantity.getText().toString());
        quantity.setText("500");
        assertEquals("100", quantity.getText().toString());
        assertEquals("Bs. 1,230.00", text(product, R.id.total));

        // 3 × 12.30 = 36.90.
        quantity.setText("3");
        assertEquals("Bs. 36.90", text(product, R.id.total));
        product.findViewById(R.id.save).performClick();
        OrderDetail line = CartPreferences.getCart(product).get(0);
        // The unit price of 12.30 splits into 10.00 of product, 1.50 of ICE and 0.80 of product
        // ICE, so three units give 30.0 + 4.5 + 2.4 = 36.9.
        assertEquals(30.0, line.getSubTotal(), 0.001);
        assertEquals(4.5, line.getICE(), 0.001);
        assertEquals(2.4, line.getICEProduct(), 0.001);
        assertEquals(36.9, line.getTotal(), 0.001);
    }
}
