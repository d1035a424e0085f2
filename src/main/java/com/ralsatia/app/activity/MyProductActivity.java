/*
 * Shows one product passed in the launching Intent under "product", lets the user pick a quantity
 * and stores it in the cart kept by CartPreferences. onCreate reads the product, logs a view_item
 * analytics event, fills the labels, builds the gallery list and wires the buttons. Plus, minus
 * and the quantity text watcher all lead to updateTotals, which recomputes the total label and the
 * save button text. Saving first drops any cart line for the same product and company, then stores
 * a new OrderDetail and logs add_to_cart with the shared firebaseItem bundle before closing.
 */
package com.ralsatia.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.adapter.ImageAdapter;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.dialog.ProductDialog;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.entity.app.Gallery;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.tools.Util;
import com.ralsatia.app.util.ImagesPaths;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class MyProductActivity extends AppCompatActivity {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.unitPrice)
    public TextView unitprice;
    @BindView(R.id.total)
    public TextView total;
    @BindView(R.id.unitSize)
    public TextView size;
    @BindView(R.id.code)
    public TextView code;
    @BindView(R.id.unitSale)
    public TextView unitSale;
    @BindView(R.id.description)
    public TextView description;
    /**
     * Image file names for the gallery, filled once in onCreate and handed to ImageAdapter.
     */
    List<Gallery> galleryList;
    @BindView(R.id.minus)
    ImageButton minus;
    @BindView(R.id.save)
    Button save;
    @BindView(R.id.plus)
    ImageButton plus;
    @BindView(R.id.quantity)
    EditText quantity;

    @BindView(R.id.rvgallery)
    RecyclerView recyclerViewGallery;

    private final static int GRID_NUMBER_COLUMNS = 1;
    private Context context;
    private ProductDialog.OnConfirm onConfirm;
    /**
     * Set from the Intent in onCreate; every listener below reads it, so it has to be non-null
     * before any of them fires.
     */
    private Product product;
    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept as fields so the save handler can reuse the bundles built in onCreate and add the
     * quantity to the same item.
     */
    Bundle firebaseItem;
    Bundle productDetails;

    /**
     * quita del carrito el detalle que corresponde al producto
     *
     * @param product
     */
    private void remove(Product product) {
        // Keeps every cart line except one whose product id and company id both match; a line
        // matching only one of the two stays. Example: with lines (id 5, company 1) and (id 5,
        // company 2), removing (5, 1) leaves only (5, 2).
        List<OrderDetail> cart = StreamSupport.stream(CartPreferences.getCart(this))
                .filter(p -> !p.getProduct().getId().equals(product.getId()) || !p.getProduct().getCompanyId().equals(product.getCompanyId()))
                .collect(Collectors.toList());

        // Order matters: the cart is cleaned before the filtered list is saved, so the list is
        // written to an emptied cart.
        CartPreferences.cleanCart(this);
        CartPreferences.saveInCart(this, cart);
    }

    /**
     * Total is quantity times unitPrice plus each per-unit ICE amount times quantity; the two ICE
     * products are rounded to 2 decimals, the subtotal is not. Example: unitPrice 10, ICE 0.5,
     * ICE2 0.25, quantity 3 gives 30 + 1.5 + 0.75 = 32.25, shown in both the total label and the
     * save button.
     */
    private void updateTotals(double unitPrice, int quantity) {
        double totalICE = Util.round(product.getICEPrice() * quantity, 2);
        double totalICE2 = Util.round(product.getICE2Price() * quantity, 2);
        double subTotal = quantity * unitPrice;
        this.total.setText(String.valueOf("Bs. " + Util.formatDouble(subTotal + (totalICE + totalICE2))));
        save.setText(getApplicationContext().getString(R.string.add_to_cart, Util.formatDouble(subTotal + (totalICE + totalICE2))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product);
        ButterKnife.bind(this);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // getSerializableExtra returns null when the extra is absent, and the calls on product
        // just below would then throw, so the caller must always pass it.
        product = (Product) getIntent().getSerializableExtra("product");
        // firebaseItem holds the item parameters. It is wrapped in productDetails as the single entry
        // of the ITEMS array for the view_item event.
        firebaseItem = new Bundle();
        // The toString() calls mean code, name and unit description must not be null here.
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_ID, product.getCode().toString());
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName().toString());
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getUnitDescription().toString());
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrandDescription());
        firebaseItem.putDouble(FirebaseAnalytics.Param.PRICE, product.getUnitPrice());

        productDetails = new Bundle();
        productDetails.putString(FirebaseAnalytics.Param.CURRENCY, "BOB");
        // VALUE is the unit price rounded to 2 decimals, while PRICE in the item above keeps it
        // unrounded.
        productDetails.putDouble(FirebaseAnalytics.Param.VALUE, Util.round(product.getUnitPrice(), 2));
        productDetails.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{firebaseItem});

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, productDetails);

        galleryList = new ArrayList<Gallery>();
        this.title.setText(product.getName());
        // The unit price label uses the price with taxes, while the totals are built from the
        // plain unit price plus the ICE amounts.
        this.unitprice.setText(String.valueOf("Bs. " + Util.formatDouble(product.getUnitPriceAndTaxes().doubleValue())));
        this.code.setText(String.valueOf(product.getCode()));
        this.unitSale.setText(String.valueOf(product.getUnitMesurement()));

        this.description.setText(product.getDescription() == null ? "" : product.getDescription());

        this.size.setText(String.valueOf(product.getUnitDescription()));

        this.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MyProductActivity.this)
                        .setTitle("Descripción")
                        .setMessage(product.getDescription() == null ? "" : product.getDescription())
                        .setPositiveButton("Aceptar", null).show();
            }
        });

        Log.e("shopApp", "image ->" + ImagesPaths.getProductPath(product));

        // The first image is always <companyId>_<code>.png; each further index i from 1 to
        // fileCount-1 adds <companyId>_<code>_i.png. Example: company 3, code A1, fileCount 3
        // gives 3_A1.png, 3_A1_1.png, 3_A1_2.png; a count of 0 or 1 gives only the first.
        if (product.getFileCount() <= 1) {
            galleryList.add(new Gallery(1, product.getCompanyId() + "_" + product.getCode() + ".png"));
        } else {
            galleryList.add(new Gallery(1, product.getCompanyId() + "_" + product.getCode() + ".png"));
            //starts at 1 index image
            for (int i = 1; i < product.getFileCount(); i++)
                galleryList.add(new Gallery(1, product.getCompanyId() + "_" + product.getCode() + "_" + i + ".png"));
        }

        recyclerViewGallery.setLayoutManager(
                new LinearLayoutManager(getApplicationContext(),
                        LinearLayoutManager.HORIZONTAL, false));
        recyclerViewGallery.setPadding(10, 10, 10, 10);
        ImageAdapter mImageAdapter = new ImageAdapter(MyProductActivity.this, galleryList);
        mImageAdapter.setClickListener(new ImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Gallery gallery) {
                // Opening the full image needs a connection; offline, an error dialog is shown and
                // no activity starts.
                if (!Util.isConnected(MyProductActivity.this)) {
                    ErrorMessageDialog.show(MyProductActivity.this, R.string.message_no_connection);
                    return;
                }
                //adjuntamos la url de la imagen en el producto
                Intent intent = new Intent(MyProductActivity.this, MyImageActivity.class);
                // Only the file name is passed; MyImageActivity receives it under the
                // product_url_original key.
                intent.putExtra("product_url_original", gallery.getName());
                startActivity(intent);
            }
        });
        recyclerViewGallery.setAdapter(mImageAdapter);

        this.findViewById(R.id.cancel).setOnClickListener(view -> finish());

        //save the product with quantity on cart
        save.setOnClickListener(v -> {
            try {
                // An empty field is treated as 1 before parsing.
                if (quantity.getText().toString().trim().isEmpty()) {
                    quantity.setText("1");
                }
                // Text that is not a valid int throws here and lands in the catch below, so
                // nothing is saved but the activity still finishes.
                Integer quantityInteger = Integer.parseInt(quantity.getText().toString());


                // Removing first means saving a product already in the cart replaces its line
                // instead of adding a second one.
                remove(product);
                OrderDetail orderDetail = new OrderDetail();
                orderDetail.setCompanyId(product.getCompanyId());
                orderDetail.setCustomerPriceListId(product.getPriceListId());
                // The line starts with no discount, ICE or equivalence; the product's two ICE
                // prices are then passed with the detail to Util.calculateICE.
                orderDetail.setDiscount(0.0);
                orderDetail.setPercentageDiscount(0L);
                orderDetail.setICE(0.0);
                orderDetail.setEquivalence(0.0);
                orderDetail.setUnitPrice(product.getUnitPrice());
                orderDetail.setICEProduct(product.getICEPrice());
                orderDetail.setQuantity(quantityInteger);
                orderDetail.setProductId(product.getId());
                orderDetail.setProduct(product);
                Util.calculateICE(orderDetail, product.getICEPrice(), 0.0, product.getICE2Price(), false);

                CartPreferences.saveInCart(this, orderDetail);
                // The quantity is added to firebaseItem, and the array is rebuilt so that add_to_cart
                // carries the same item with its quantity.
                firebaseItem.putLong(FirebaseAnalytics.Param.QUANTITY, quantityInteger);
                productDetails.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{firebaseItem});
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, productDetails);
            } catch (Exception ex) {
            }
            // Runs whether or not the save succeeded.
            finish();
        });

        //plus
        plus.setOnClickListener(v -> {
            if (quantity.getText().toString().trim().isEmpty()) {
                quantity.setText("1");
            }
            // setText below also triggers the text watcher registered further down, which checks
            // the value against limit_quantity.
            Integer value = Integer.parseInt(quantity.getText().toString()) + 1;
            quantity.setText(String.valueOf(value));
            // Moves the cursor to the end of the new text.
            quantity.setSelection(quantity.getText().toString().length());
            updateTotals(product.getUnitPrice(), value);
        });

        //minus
        minus.setOnClickListener(v -> {
            if (quantity.getText().toString().trim().isEmpty()) {
                quantity.setText("1");
            }
            Integer value = Integer.parseInt(quantity.getText().toString()) - 1;
            // Minus never goes below 1: at quantity 1 the click does nothing.
            if (value >= 1) {
                quantity.setText(String.valueOf(value));
                quantity.setSelection(quantity.getText().toString().length());
                updateTotals(product.getUnitPrice(), value);
            }
        });

        // Starts at quantity 1, as ProductDialog does; a requested quantity below replaces it.
        updateTotals(product.getUnitPrice(), 1);
        //set value in quantity if is present
        if (product.getQuantityRequested() != null && product.getQuantityRequested() > 0) {
            // This runs before the watcher is added, so a requested quantity is not checked
            // against limit_quantity here.
            quantity.setText(String.valueOf(product.getQuantityRequested()));
            updateTotals(product.getUnitPrice(), product.getQuantityRequested());
        }
        // Every edit, including setText calls from the plus and minus buttons, passes through
        // onTextChanged.
        quantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Empty text leaves the field empty but shows totals for quantity 1.
                    if (s.toString().equals("") || s.toString().isEmpty()) {
                        updateTotals(product.getUnitPrice(), 1);
                        return;
                    }
                    // Above the remote limit_quantity the text is replaced by the limit; that
                    // setText re-enters this method, which then computes totals for the limit.
                    if (Integer.parseInt(s.toString()) > remoteConfig.getLong("limit_quantity")) {
                        quantity.setText(String.valueOf(remoteConfig.getLong("limit_quantity")));
                        quantity.setSelection(quantity.getText().toString().length());
                    }
                    // Zero or a negative number becomes 1.
                    if (Integer.parseInt(s.toString()) <= 0) {
                        quantity.setText(String.valueOf(1));
                    }
                    updateTotals(product.getUnitPrice(), Integer.parseInt(quantity.getText().toString()));
                } catch (Exception ex) {
                    // Reached when the text does not parse as an int, for example a value too
                    // large for int; the field resets to 1.
                    quantity.setText(String.valueOf(1));
                }
                // Keeps the cursor at the end after any replacement above.
                quantity.setSelection(quantity.getText().toString().length());
            }
        });
    }
}
