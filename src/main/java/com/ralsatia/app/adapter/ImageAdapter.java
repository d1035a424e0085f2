package com.ralsatia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.app.Gallery;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists the images of a product's gallery; a tap reports the image that was touched.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * The caller's list is kept, not copied; changes to it need a notify call to show.
     */
    private List<Gallery> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    public interface ItemClickListener {
        void onItemClick(View view, int position, Gallery gallery);
    }

    // data is passed into the adapter
    public ImageAdapter(Context context, List<Gallery> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Gallery item = mData.get(position);
        // Same path and options as MyImageActivity, so the full-size screen can take the same
        // gallery name.
        Glide.with(context).load(ImagesPaths.getProductv2(item.getName())).apply(GlideOptions.options()).into(holder.image);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            // The position is read at click time, so recycled holders report the row they
            // currently show.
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
