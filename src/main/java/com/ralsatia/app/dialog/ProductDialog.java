/*
 * Shows one product's details, lets the user pick a quantity and hands the chosen amount to a
 * callback. It keeps a total in step with the quantity that includes the product's two per-unit
 * taxes. setProduct must come before the dialog is first shown, because onCreate reads the
 * product, and setOnConfirm must come before save is tapped. The plus and minus buttons, the save
 * button and a text watcher all edit the quantity field and call updateTotals, which writes both
 * the total label and the save button text. The upper bound on quantity comes from the remote
 * config key limit_quantity.
 */
package com.ralsatia.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.tools.Util;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ProductDialog extends AppCompatDialog {

    @BindView(R.id.quantity)
    EditText quantity;
    @BindView(R.id.minus)
    ImageButton minus;
    @BindView(R.id.plus)
    ImageButton plus;
    @BindView(R.id.save)
    Button save;
    @BindView(R.id.imageProduct)
    ImageView imageProduct;
    @BindView(R.id.total)
    public TextView total;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.unitPrice)
    public TextView unitprice;
    @BindView(R.id.unitSize)
    public TextView size;
    @BindView(R.id.code)
    public TextView code;
    @BindView(R.id.unitSale)
    public TextView unitSale;

    /**
     * Receives the quantity when save is tapped. The quantity falls back to 1 if the field cannot
     * be parsed.
     */
    public interface OnConfirm{
        void getAmount(Integer amount);
    }

    private Context context;
    private OnConfirm onConfirm;

    private Product product;
    private FirebaseRemoteConfig remoteConfig;

    public ProductDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_product_description);

        // Must follow setContentView, since binding looks views up in the inflated layout.
        ButterKnife.bind(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        title.setText(product.getName());
        unitprice.setText("Bs. " + String.valueOf(Util.formatDouble(product.getUnitPriceAndTaxes())));
        code.setText(String.valueOf(product.getCode()));
        unitSale.setText(String.valueOf(product.getUnitMesurement()));
        size.setText(String.valueOf(product.getUnitDescription()));
        // Totals start at a quantity of one. A positive requested quantity further down replaces
        // them.
        updateTotals(product.getUnitPrice(), 1);

        Log.e("ralsatiaApp","image ->" + ImagesPaths.getProductPath(this.product));
        // The same request is passed again to thumbnail as a second load of the same path.
        Glide.with(context)
                .load(ImagesPaths.getProductPath(this.product))
                .apply(GlideOptions.options())
                .thumbnail(
                        Glide.with(context)
                                .load(ImagesPaths.getProductPath(this.product))
                                .apply(GlideOptions.options())
                ).into(imageProduct);

        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        save.setOnClickListener(v -> {
            // amount keeps 1 when parsing throws, for example on text too long for an int.
            Integer amount = 1;
            try{
                if(quantity.getText().toString().trim().isEmpty()){
                    quantity.setText("1");
                }
                amount = Integer.parseInt(quantity.getText().toString());
            }catch (Exception ex){}
            onConfirm.getAmount(amount);
            dismiss();
        });

        plus.setOnClickListener(v -> {

            // An empty field counts as 1, so tapping plus on it yields 2.
            if(quantity.getText().toString().trim().isEmpty()){
                quantity.setText("1");
            }

            int quantityUpdate = Integer.parseInt(quantity.getText().toString());
            quantityUpdate++;

            // Setting the text also fires the watcher below, which may clamp the value to
            // limit_quantity.
            quantity.setText(String.valueOf(quantityUpdate));
            quantity.setSelection(quantity.getText().toString().length());

            updateTotals(product.getUnitPrice(),quantityUpdate);
        });

        minus.setOnClickListener(v -> {

            if(quantity.getText().toString().trim().isEmpty()){
                quantity.setText("1");
            }

            int quantityUpdate = Integer.parseInt(quantity.getText().toString());
            quantityUpdate--;

            // Values below 1 are not written, so minus at 1 leaves the field and totals unchanged.
            if(quantityUpdate>=1) {
                quantity.setText(String.valueOf(quantityUpdate));
                quantity.setSelection(quantity.getText().toString().length());
                updateTotals(product.getUnitPrice(), quantityUpdate);
            }
        });

        // The watcher is attached only after this prefill, so the requested quantity is shown
        // without passing through the limit checks.
        if(product.getQuantityRequested()!=null && product.getQuantityRequested()>0){
            quantity.setText(String.valueOf(product.getQuantityRequested()));
            updateTotals(product.getUnitPrice(), product.getQuantityRequested());
        }
        quantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try{
                    // Empty text resets only the totals to one unit. The field itself stays empty
                    // until save or a button fills it.
                    if(s.toString().equals("") || s.toString().isEmpty()){
                        updateTotals(product.getUnitPrice(), 1);
                        return;
                    }

                    // With limit_quantity 50, typing 75 sets the text to 50. That setText
                    // re-enters this method with the clamped value.
                    if(Integer.parseInt(s.toString()) > remoteConfig.getLong("limit_quantity")){
                        quantity.setText(String.valueOf(remoteConfig.getLong("limit_quantity")));
                        quantity.setSelection(quantity.getText().toString().length());
                    }

                    if(Integer.parseInt(s.toString()) <=0){
                        quantity.setText(String.valueOf(1));
                    }

                    updateTotals(product.getUnitPrice(), Integer.parseInt(quantity.getText().toString()));
                }catch (Exception e){
                    // Text that does not parse as an int resets the field to 1.
                    quantity.setText(String.valueOf(1));
                }
                quantity.setSelection(quantity.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public Product getProduct() {
        return product;
    }

    public void setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * The displayed total is unitPrice times quantity plus both taxes, each tax being its per-unit
     * price times quantity passed through Util.round with 2. With price 10, quantity 3, ICE 0.5
     * and ICE2 0.2, the taxes are 1.5 and 0.6. Both the total label and the save button then show
     * 32.1 as formatted by Util.formatDouble.
     */
    private void updateTotals(double unitPrice, int quantity){
        double ice = Util.round(product.getICEPrice()*quantity,2);
        double ice2 = Util.round(product.getICE2Price()*quantity,2);
        total.setText(String.valueOf("Bs. "+ Util.formatDouble((unitPrice*quantity)+(ice+ice2))));
        save.setText(context.getString(R.string.add_to_cart,Util.formatDouble((unitPrice*quantity)+(ice+ice2))));
    }
}
