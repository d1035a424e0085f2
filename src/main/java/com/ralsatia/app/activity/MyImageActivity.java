package com.ralsatia.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.tools.Util;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;

/**
 * Shows one product image at full size. The file name ("<company>_<code>.png") arrives in the
 * "product_url_original" extra and is loaded from the original-images folder of the image server.
 */
public class MyImageActivity extends AppCompatActivity {
    /**
     * Callers put the bare file name under this key, not a full URL.
     */
    public static final String KEY_PRODUCT_URL_ORIGINAL = "product_url_original";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.image)
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept before setContentView, because a theme only affects views inflated after it is set.
        Util.loadTheme(this);
        setContentView(R.layout.activity_my_image);
        // Binding must follow setContentView; the bound views only exist once the layout is
        // inflated.
        ButterKnife.bind(this);

        // Alpha runs from 0 to 255, so this forces a fully opaque toolbar background whatever
        // alpha the drawable had before.
        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_product_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String name = getIntent().getStringExtra(KEY_PRODUCT_URL_ORIGINAL);
        // Without a file name there is nothing to show.
        if (name == null || name.trim().isEmpty()) {
            Log.e("ralsatiaApp", "MyImageActivity sin nombre de imagen");
            finish();
            return;
        }

        // Same path and options as the gallery thumbnails of MyProductActivity (ImageAdapter).
        Glide.with(this)
                .load(ImagesPaths.getProductv2(name))
                .apply(GlideOptions.options())
                .into(image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen and returns to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
