/*
 * List adapter that shows one flat list in which some positions are section headers and the rest
 * are products. Callers append entries in display order with addItem or addSectionHeaderItem. The
 * header call records the new entry's index in a sorted set, and getItemViewType checks that set
 * to choose between two row layouts. getView reuses recycled rows through a ViewHolder stored as
 * the view tag. It fills header rows from a Classifier's name, and product rows with name, unit,
 * price and a Glide thumbnail.
 */
package com.ralsatia.app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.base.Classifier;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.tools.Util;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.TreeSet;

public class GroupedListView extends BaseAdapter
{
    private final static int TYPE_SEPARATOR = 1, TYPE_ITEM = 0;

    private ArrayList<Entity> mData = new ArrayList<>();
    /**
     * Holds the indexes into mData of header entries. This only works because entries are appended
     * at the end, so a recorded index keeps pointing at the same entry.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private LayoutInflater mInflater;
    private Context context;

    public GroupedListView(Context context)
    {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final Entity item)
    {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Entity item)
    {
        mData.add(item);
        // Records the index just assigned: for example, the third entry added gets index 2, so
        // position 2 renders as a header.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Entity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, so the list keeps separate recycling pools for headers
        // and items. Each value returned by getItemViewType must lie between 0 and this count
        // minus one.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null)
        {
            holder = new ViewHolder();
            switch (type)
            {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.item_product, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.text);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.capacity);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.price);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    break;

                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.item_product_header, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.title);
                    break;
            }
            convertView.setTag(holder);

        } else {
            // A recycled view comes from the pool for this same type, so its holder already has
            // the fields this type needs.
            holder = (ViewHolder) convertView.getTag();
        }

        if(type != TYPE_ITEM)
        {
            // Entries added as section headers must be Classifier instances, or this cast throws.
            Classifier classifier = ((Classifier) mData.get(position));
            holder.textView.setText(classifier.getName());
        } else {
            // Every entry added with addItem must be a Product, or this cast throws.
            Product product = (Product) mData.get(position);
            holder.textView.setText(product.getName());
            holder.textView2.setText(product.getUnitMesurement());
            // Shows the unit price plus taxes, formatted by Util.formatDouble and prefixed with
            // the currency label.
            holder.textView3.setText("Bs. " + Util.formatDouble(product.getUnitPriceAndTaxes()));
            Glide.with(context).load(ImagesPaths.getProductThumbPath(product)).apply(GlideOptions.options()).into(holder.imageView);
        }

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView textView, textView2, textView3;
        public ImageView imageView;
    }

}
