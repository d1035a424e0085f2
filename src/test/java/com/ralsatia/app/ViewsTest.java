/*
 * Checks three of the app's view helpers under Robolectric: a GroupedListView row built for one
 * product, Slider pages added and then cleared, and the GlideOptions.FillSpace bitmap
 * transformation. Each test makes its own objects and reads the outcome from views or bitmaps,
 * running the main looper through Host.idle where queued work must finish first.
 */
package com.ralsatia.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.app.control.GroupedListView;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.tools.Slider;
import com.ralsatia.app.util.GlideOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The app's own list rows, slider and image transformation, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own bare Activity to
     * use as context and content host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void groupedListShowsEachProductRow() {
        GroupedListView adapter = new GroupedListView(activity);
        Product product = new Product();
        product.setName("Arroz Don Arrocero 1 kg");
        product.setUnitMesurement("Bolsa");
        product.setUnitPrice(9.5);
        product.setICEPrice(0d);
        product.setICE2Price(0d);
        adapter.addItem(product);

        // A null convertView makes the adapter inflate a new row for position 0.
        View row = adapter.getView(0, null, null);
        assertEquals("Arroz Don Arrocero 1 kg", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("Bolsa", ((TextView) row.findViewById(R.id.capacity)).getText().toString());
        // The test expects, with both ICE prices zero, only the unit price, with two decimals: 9.5
        // shows as "Bs. 9.50".
        assertEquals("Bs. 9.50", ((TextView) row.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void sliderCleanTakesThePagesOffTheScreen() {
        Slider slider = new Slider(activity);
        activity.setContentView(slider, new FrameLayout.LayoutParams(400, 300));
        slider.add(R.drawable.ic_photo);
        slider.add(R.drawable.ic_photo);
        // Runs whatever the slider queued on the main looper before its pages are counted.
        Host.idle();
        assertEquals(2, slider.getChildCount());

        slider.clean();
        Host.idle();
        assertEquals(0, slider.getChildCount());
    }

    @Test
    public void fillSpaceLeavesGlidesBitmapUsable() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Halving 200 by 100 down to 100 by 50 keeps the aspect ratio.
        Bitmap scaled = new GlideOptions.FillSpace().transform(Glide.get(activity).getBitmapPool(), source, 100, 50);

        assertEquals(100, scaled.getWidth());
        // The source bitmap must stay usable after the transform.
        assertFalse(source.isRecycled());
    }
}
