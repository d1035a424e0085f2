/*
 * Robolectric test of MyCartActivity, built up through the Shop helper. It first checks the
 * empty-cart notice, then adds three lines from the catalog and checks their texts and total. It
 * then removes one line, checks the checkout order and empties the cart. Native graphics mode is
 * set for the whole class.
 */
package com.ralsatia.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.entity.sale.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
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
public class MyCartActivityTest {

    private static void removeLine(MyCartActivity cart, int position) {
        // Lets the list lay out its rows, so getChildAt finds the row at that position.
        Host.settle(100, 1000);
        ((ListView) cart.findViewById(R.id.list)).getChildAt(position).findViewById(R.id.remove).performClick();
        // Each removal is confirmed in a dialog.
        Host.dialog().findViewById(R.id.yes).performClick();
    }

    /** The cart's lines and total, a line removed, the checkout started with the rest; an empty cart says so. */
    @Test
    public void cartShowsRemovesAndChecksOut() throws Exception {
        Shop shop = new Shop();
        // Tapping the cart while it is empty shows a message dialog instead of the cart.
        Shop.tap(shop.main.findViewById(R.id.shoppingCart));
        assertEquals(shop.main.getString(R.string.message_empty_cart), Shop.text(Host.dialog(), R.id.message));
        Host.dialog().findViewById(R.id.accept).performClick();

        // Quantities 2, 4 and 1 give lines of Bs. 24.00, 38.00 and 5.20, which sum to Bs. 67.20.
        shop.add("Condor", 2);
        shop.add("Arroz", 4);
        shop.add("Fideo", 1);
        MyCartActivity cart = shop.cart();
        Host.settle(100, 1000);
        List<String> texts = Host.texts(cart);
        assertTrue(texts.toString(), texts.containsAll(List.of("Cóndor Cola 2 L", "Cantidad: 2", "Bs. 24.00", "Arroz Don Arrocero 1 kg",
                "Cantidad: 4", "Bs. 38.00", "Fideo Don Arrocero 400 g", "Bs. 5.20", "Bs. 67.20")));

        // Removing the third line takes 5.20 off, so 67.20 becomes 62.00 with two lines left in
        // the stored cart.
        removeLine(cart, 2);
        TextView total = cart.findViewById(R.id.total);
        assertEquals("Bs. 62.00", total.getText().toString());
        assertEquals(2, CartPreferences.getCart(cart).size());

        cart.findViewById(R.id.checkout).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
        // The order passed to checkout holds the two remaining lines and their total of 62.0.
        Order order = (Order) checkout.getSerializableExtra(CheckOutActivity.KEY_ORDER);
        assertEquals(2, order.getCollectionDetailOrder().size());
        assertEquals(62.0, order.getTotal(), 0.001);

        // Removing position 1 before 0 keeps the remaining row at position 0. Once the cart is
        // empty, the notice shows and checkout is disabled.
        removeLine(cart, 1);
        removeLine(cart, 0);
        assertTrue(CartPreferences.getCart(cart).isEmpty());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.message_empty_cart).getVisibility());
        assertFalse(cart.findViewById(R.id.checkout).isEnabled());
    }
}
