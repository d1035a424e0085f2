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
import com.ralsatia.app.model.entity.Division;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists divisions: as a grid of pictures with their names, or, in row mode, as the compact name
 * tabs of the menu bar.
 */
public class DivisionAdapter extends RecyclerView.Adapter<DivisionAdapter.ViewHolder> {

    private List<Division> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Fixed for the adapter's lifetime; every row uses the same layout, so viewType is ignored.
     */
    private boolean row;
    private Context context;

    public interface ItemClickListener {
        /**
         * Only the position is reported; listeners look the division up in their own list.
         */
        void onItemClick(View view, int position);
    }

    // data is passed into the adapter
    public DivisionAdapter(Context context, List<Division> data) {
        // Without a mode the adapter shows the picture grid.
        this(context, data, false);
    }

    public DivisionAdapter(Context context, List<Division> data, boolean row) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.row = row;
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is the compact name tab, and the grid layout has a picture.
        View view = mInflater.inflate(row ? R.layout.item_division_row : R.layout.item_division, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Division item = mData.get(position);
        holder.text.setText(item.getDescription());
        // Division pictures are named after the division's description.
        if (holder.image != null)
            Glide.with(context).load(ImagesPaths.getDivisionThumb(item.getDescription()))
                    .apply(GlideOptions.divisionOption(context)).into(holder.image);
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
            // The row layout has no picture.
            image = itemView.findViewById(R.id.image);
            // The listener is read at click time, so it may be set after the holders are created.
            itemView.setOnClickListener(v -> {
                if (mClickListener != null)
                    mClickListener.onItemClick(v, getAdapterPosition());
            });
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
