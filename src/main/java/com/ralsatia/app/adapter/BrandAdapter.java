package com.ralsatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Catalog;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists brands (catalog rows) as a grid of logos with their names.
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.ViewHolder> {

    /**
     * The caller's list is kept, not copied, so later changes to it need a notify call to show.
     */
    private List<Catalog> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    public interface ItemClickListener {
        /**
         * The row's catalog item is passed along with its position, so listeners need no access to
         * the list.
         */
        void onItemClick(View view, int position, Catalog item);
    }

    // data is passed into the adapter
    public BrandAdapter(Context context, List<Catalog> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_brand, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Catalog item = mData.get(position);
        holder.text.setText(item.getBrandDescription());
        // The thumbnail path is derived from the whole catalog row, not only from its description.
        Glide.with(context).load(ImagesPaths.getBrandThumbPath(item)).apply(GlideOptions.options()).into(holder.image);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            image = itemView.findViewById(R.id.image);
            // The listener is read at click time, so it may be set after the rows exist. The
            // position is also read then, so recycled holders report their current row.
            itemView.setOnClickListener(v -> {
                if (mClickListener != null)
                    mClickListener.onItemClick(v, getAdapterPosition(), mData.get(getAdapterPosition()));
            });
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
