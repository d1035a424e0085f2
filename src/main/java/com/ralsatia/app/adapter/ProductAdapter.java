/*
 * Feeds a RecyclerView with product rows, optionally preceded by a brand header row. checkData
 * filters each incoming product list, dropping items whose division is blocked for alcohol or
 * smoke unless the matching adult flag is set. A blank Product is then inserted at index 0 to fill
 * the header slot. Position 0 maps to the header type whenever a brand is set, and every other
 * position binds a product row whose cart controls appear only when the product is in the cart.
 * Row clicks, remove clicks and quantity edits go to three listeners that the caller sets after
 * construction.
 */
package com.ralsatia.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Catalog;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.tools.Util;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Filtered products, plus the blank header placeholder at index 0 when one was inserted, so
     * adapter positions index straight into this list.
     */
    private List<Product>     mData = new ArrayList<>();
    /**
     * Division ids that stay hidden unless isAdult (alcohol) or isAdultAndSmoke (smoke) is true;
     * only checkData reads them.
     */
    private List<Long>        blockDivisionsByAlcohol = new ArrayList<>();
    private List<Long>        blockDivisionsBySmoke = new ArrayList<>();
    private boolean           isAdult = false;
    private boolean           isAdultAndSmoke = false;
    private LayoutInflater    mInflater;
    private AddItemClickListener mClickListener;
    private RemoveItemClickListener removeItemClickListener;
    private QuantityUpdatedListener quantityUpdatedListener;
    private Catalog brand;

    private Context context;

    public interface AddItemClickListener {
        void onAddItemClick(Product product);
    }

    public interface RemoveItemClickListener {
        void onRemoveItemClick(Product product);
    }

    public interface QuantityUpdatedListener {
        void onQuantityUpdated(Product product, int newQuantity);
    }

    // data is passed into the adapter
    public ProductAdapter(Context context, List<Product> data, Catalog brand,
                          List<Long> blockDivisionsByAlcohol, List<Long> blockDivisionsBySmoke,
                          boolean isAdult, boolean isAdultAndSmoke) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.blockDivisionsByAlcohol = blockDivisionsByAlcohol;
        this.blockDivisionsBySmoke = blockDivisionsBySmoke;
        this.isAdult = isAdult;
        this.isAdultAndSmoke = isAdultAndSmoke;
        // Filtering runs only after the block lists and flags are assigned, because checkData
        // reads those fields.
        this.mData = checkData(data);
        this.brand = brand;
        // The header placeholder is added only for a brand with a non-empty filtered list whose
        // first product has a positive id.
        if (this.brand != null && !this.mData.isEmpty() &&
                this.mData.get(0).getId() != null && this.mData.get(0).getId() > 0) {
            this.mData.add(0, new Product());
        }
    }

    /**
     * Since && binds tighter than ||, an item is kept if its division is alcohol-blocked and
     * isAdult holds, or smoke-blocked and isAdultAndSmoke holds, or in neither list. Example:
     * division 7, only in the alcohol list, is dropped when isAdult is false and kept when it is
     * true. A division in both lists is kept when either flag is true. The result is a new list,
     * and the caller's list is not modified.
     */
    private List<Product> checkData(List<Product> data) {
        List<Product> result = new ArrayList<>();
        for (Product item : data) {
            Log.d("ralsatiaApp", "Producto div " + item.getDivisionId() + " / ["+item.getCode()+"] " + item.getName());
            if (blockDivisionsByAlcohol.contains(item.getDivisionId()) && isAdult ||
                    blockDivisionsBySmoke.contains(item.getDivisionId()) && isAdultAndSmoke ||
                    !blockDivisionsByAlcohol.contains(item.getDivisionId()) && !blockDivisionsBySmoke.contains(item.getDivisionId())) {
                result.add(item);
            }
        }
        return result;
    }

    private Product getItem(int position) {
        return mData.get(position);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {
        // The holder class follows the view type, so a HeaderHolder appears only at position 0
        // when a brand is set.
        if (viewholder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewholder;
            Product item = getItem(position);
            // Holders are recycled, so controls left visible by an earlier in-cart product are
            // hidden first and shown again only if this product is in the cart.
            holder.hideControls();
            holder.myTextView.setText(item.getName());
            holder.subText.setText(String.valueOf(item.getUnitMesurement()));
            holder.price.setText(String.valueOf("Bs. " + Util.formatDouble(item.getUnitPriceAndTaxes().doubleValue())));
            if (item.getInCart()) {
                holder.displayControls();
                holder.quantity.setText(String.valueOf("Cantidad: " + item.getQuantityRequested()));
            }
            // Stores the current adapter position so the text watcher's quantity updates refer to
            // this row's product.
            holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
            Glide.with(context).load(ImagesPaths.getProductThumbPath(item)).apply(GlideOptions.options()).into(holder.image);
        } else if (viewholder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) viewholder;
            // brand is non-null here, because the header type is produced only when brand is set.
            header.brandName.setText(brand.getBrandDescription());
            Glide.with(context).load(ImagesPaths.getBrandThumbPath(brand)).apply(GlideOptions.options()).into(header.brandIcon);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public int getItemViewType(int position) {
        // The header type depends only on position and brand, not on whether a placeholder was
        // actually inserted into mData.
        if (isPositionHeader(position) && brand != null)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_product_in_search, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.item_product_brand, parent, false);
            return new HeaderHolder(view);
        }
        // Reached only for a view type other than the two constants above.
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text) TextView     myTextView;
        @BindView(R.id.subText) TextView     subText;
        @BindView(R.id.price) TextView     price;
        @BindView(R.id.quantity) TextView     quantity;
        @BindView(R.id.remove) TextView     remove;
        @BindView(R.id.controls) LinearLayout controls;
        @BindView(R.id.addedToCart) TableRow     addedToCart;
        @BindView(R.id.image) ImageView    image;
        @BindView(R.id.infoBtn) ImageView    infoBtn;

        private MyCustomEditTextListener myCustomEditTextListener;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            myCustomEditTextListener = new MyCustomEditTextListener();
            // Positions are read at click time, so a recycled holder reports the product it
            // currently shows. The row and the quantity text both go to the add listener, which
            // must be set before the first click.
            itemView.setOnClickListener(v -> mClickListener.onAddItemClick(mData.get(ViewHolder.super.getAdapterPosition())));
            remove.setOnClickListener(v -> removeItemClickListener.onRemoveItemClick(mData.get(ViewHolder.super.getAdapterPosition())));
            quantity.setOnClickListener(v -> mClickListener.onAddItemClick(mData.get(ViewHolder.super.getAdapterPosition())));
        }

        private void displayControls(){
            remove.setVisibility(View.VISIBLE);
            controls.setVisibility(View.VISIBLE);
            addedToCart.setVisibility(View.VISIBLE);
        }

        private void hideControls(){
            remove.setVisibility(View.GONE);
            controls.setVisibility(View.GONE);
            addedToCart.setVisibility(View.GONE);
        }
    }

    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text reports a quantity of 1. Other text is parsed as an integer, and
            // non-numeric text makes parseInt throw NumberFormatException.
            if (charSequence.toString().isEmpty())
                quantityUpdatedListener.onQuantityUpdated(getItem(position),1);
            else
                quantityUpdatedListener.onQuantityUpdated(getItem(position),Integer.parseInt(charSequence.toString()));
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        void updatePosition(int position) {
            this.position = position;
        }
    }

    // allows clicks events to be caught
    public void setAddClickListener(AddItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setQuantityUpdatedListener(QuantityUpdatedListener quantityListener) {
        this.quantityUpdatedListener = quantityListener;
    }

    public void setRemoveClickListener(RemoveItemClickListener itemClickListener) {
        this.removeItemClickListener = itemClickListener;
    }

    /**
     * Refills the adapter-owned list in place with the filtered products and re-adds the header
     * placeholder under the same rule as the constructor. It does not notify the RecyclerView
     * itself.
     */
    public void setmData(List<Product> list) {
        this.mData.clear();
        this.mData.addAll(checkData(list));
        if (brand != null && !mData.isEmpty()
                && this.mData.get(0).getId() != null
                && this.mData.get(0).getId() > 0)
            this.mData.add(0, new Product());
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.brandName) TextView  brandName;
        @BindView(R.id.brandIcon) ImageView brandIcon;

        HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void updateParameters(List<Long> blockDivisionsByAlcohol, List<Long> blockDivisionsBySmoke,
                                 boolean isAdult, boolean isAdultAndSmoke) {
        // Only replaces the filter inputs; rows already in mData are not filtered again until the
        // next setmData call.
        this.blockDivisionsByAlcohol = blockDivisionsByAlcohol;
        this.blockDivisionsBySmoke = blockDivisionsBySmoke;
        this.isAdult = isAdult;
        this.isAdultAndSmoke = isAdultAndSmoke;
    }

}
