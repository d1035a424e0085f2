/*
 * Shows a swipeable carousel in a ViewPager, backed by a list of ImageTemp entries. Each add,
 * addFirebase, setFirebaseNames and clean call changes that list, then tells the inner
 * CustomPagerAdapter and rebuilds the dot row. The adapter inflates one pager_item page per entry,
 * loads URI and resource entries through Glide, and passes page taps to the OnPageClicked
 * listener. Dots appear only once setSliderDots supplies a LinearLayout; until then redrawDots
 * does nothing, and a later setSliderDots draws dots for images already added.
 */
package com.ralsatia.app.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralsatia.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>Permite crear un carrusel de imagenes,
 * se puede obtener las imagenes desde recursos,
 * desde una URI o usar archivos en firebase cloud storage.
 * También se puede eliminar las imagenes.
 * </h2>
 */
public class Slider extends ViewPager {

    private static final String TAG = "Slider";

    /**
     * The adapter's getCount and instantiateItem read this list directly. clean replaces it rather
     * than clearing it, so a reference taken earlier from getImages keeps the old entries.
     */
    private List<ImageTemp> images = new ArrayList<>();
    private Context context;

    private int dotsCounter;

    private boolean removeOnTouch = false;
    /**
     * Stays null until setSliderDots; while it is null, redrawDots skips all work.
     */
    LinearLayout sliderDots;

    /**
     * Optional; the page click handler checks it for null before calling it.
     */
    private OnPageClicked onPageClicked;
    private OnPageRemoved onPageRemoved;

    /**
     * The adapter must be set before redrawDots, which casts getAdapter to CustomPagerAdapter;
     * sliderDots is still null here, so nothing is drawn yet.
     */
    public Slider(@NonNull Context context) {
        super(context);
        this.context = context;
        setAdapter(new CustomPagerAdapter(context));
        redrawDots();
    }

    /**
     * Inflation-from-XML constructor, doing the same steps as the one above.
     */
    public Slider(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAdapter(new CustomPagerAdapter(context));
        redrawDots();
    }

    /**
     * Starts from a 7-day default and, if reading and dividing succeed, returns the current epoch
     * time divided by the remote glide_mills_to_refresh_cache period, so the value only changes
     * once per period. For example, with 86400000 it goes up by one each day. A zero period throws
     * ArithmeticException, which is caught and keeps the default.
     */
    private static long getKeyMills() {
        long r = 604800000;//milliseconds -> default 7 days
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        try{
            r = System.currentTimeMillis() / firebaseRemoteConfig.getLong("glide_mills_to_refresh_cache");
        }catch (Exception e){
            Log.e("shopApp", e.getMessage(), e);
        }
        return r;
    }


    /**
     * Recrea los puntos que refencian las imagenes del slider
     */
    private void redrawDots() {
        Log.d("shopApp", "redraw dots");
        if (sliderDots != null) {
            // The adapter count is images.size(), so there is one dot per image.
            int count = ((CustomPagerAdapter) this.getAdapter()).getCount();
            // Clearing first keeps repeated redraws from stacking extra dots.
            this.sliderDots.removeAllViews();
            Log.d("shopApp", "dots counter = " + count);

            for (int i = 0; i < count; i++) {
                try {
                    ImageView image = new ImageView(context);
                    image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonactive_dot));
                    // The first dot starts active; this method does not look at the current page.
                    if (i == 0) {
                        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // setMargins takes pixels, so the gap is 8 px on each side whatever the screen
                    // density.
                    layoutParams.setMargins(8, 0, 8, 0);

                    this.sliderDots.addView(image, layoutParams);
                } catch (Exception exception) {
                    Log.e("shopApp", exception.getMessage(), exception);
                    // The first failure stops the loop, leaving only the dots drawn so far.
                    break;
                }
            }
        }
    }

    /**
     * Agrega una imagen al slider desde recursos
     *
     * @param imageResource Identificador del recurso
     */
    public void add(int imageResource) {
        images.add(new ImageTemp(imageResource, ImageTemp.FROM_RESORUCES));
        // ViewPager throws IllegalStateException on its next layout if the adapter count changed
        // without this call.
        this.getAdapter().notifyDataSetChanged();
        redrawDots();
    }

    /**
     * URI entry with no placeholder; its thumbnail request later loads a null placeholder.
     */
    public void add(String imageUri) {
        images.add(new ImageTemp(imageUri, ImageTemp.FROM_URI));
        this.getAdapter().notifyDataSetChanged();
        redrawDots();
    }

    /**
     * placeholderURL is loaded as a Glide thumbnail, shown until the full image at imageUri
     * arrives.
     */
    public void add(String imageUri, String placeholderURL) {
        images.add(new ImageTemp(imageUri, placeholderURL, ImageTemp.FROM_URI));
        this.getAdapter().notifyDataSetChanged();
        redrawDots();
    }

    /**
     * Agrega una imagen al slider desde firebase
     *
     * @param folder   Carpeta del archivo en el cloud storage
     * @param fileName Nombre del archivo en el cloud storage
     */
    public void addFirebase(String folder, String fileName) {
        // Stores the file name plus folder with the Firebase source code; instantiateItem loads
        // images only for the URI and resource sources.
        images.add(new ImageTemp(fileName, ImageTemp.FROM_FIREBASE, folder));
        this.getAdapter().notifyDataSetChanged();
        redrawDots();
    }

    /**
     * Elimina todas las imagenes
     */
    public void clean() {
        images = new ArrayList<>();
        // Because getItemPosition returns POSITION_NONE, every existing page is destroyed and the
        // count drops to zero.
        this.getAdapter().notifyDataSetChanged();
        redrawDots();
    }

    /**
     * Cuenta las imagenes que hay en el slider
     *
     * @return Numero de imagenes
     */
    public int countImages() {
        return images.size();
    }

    /**
     * Returns the live backing list, not a copy; a later clean swaps in a new list and leaves this
     * reference stale.
     */
    public List<ImageTemp> getImages() {
        return images;
    }

    public LinearLayout getSliderDots() {
        return sliderDots;
    }

    public boolean isRemoveOnTouch() {
        return removeOnTouch;
    }

    /**
     * Carga varias imagenes al slider desde firebase
     *
     * @param folder    Carpeta de los archivos en el cloud storage
     * @param filenames Archivos del cloud storage
     */
    public void setFirebaseNames(String folder, List<String> filenames) {
        // All names are added before a single notify and redraw. An empty list adds nothing but
        // still notifies and redraws.
        for (String s : filenames) {
            images.add(new ImageTemp(s, ImageTemp.FROM_FIREBASE, folder));
        }
        this.getAdapter().notifyDataSetChanged();
        redrawDots();
    }

    public void setOnPageClicked(OnPageClicked onPageClicked) {
        this.onPageClicked = onPageClicked;
    }

    public void setOnPageRemoveListener(OnPageRemoved onPageRemoved) {
        this.onPageRemoved = onPageRemoved;
    }

    public void setRemoveOnTouch(boolean removeOnTouch) {
        this.removeOnTouch = removeOnTouch;
    }

    /**
     * Asocia los puntos al Slider para que sean recreados
     * si es que se elimina o agrega un elemento
     *
     * @param sliderDots Referencia de los puntos que representan cada imagen
     */
    public void setSliderDots(LinearLayout sliderDots) {
        // Redrawing here shows dots for images added before the container was attached.
        this.sliderDots = sliderDots;
        redrawDots();
    }

    /**
     * Representa la imagen que se mostrará en el slider.
     * Esta clase contiene <b>de</b>
     * <pre>
     *     ID del recurso
     *     Directorio en firebase
     *     Nombre del archivo en firebase
     * </pre>
     */
    private class ImageTemp {
        /**
         * Source codes; instantiateItem and removeItem compare them with the boxed from field.
         */
        public static final int FROM_FIREBASE = 101;
        public static final int FROM_RESORUCES = 102;
        public static final int FROM_DEVICE = 103;
        public static final int FROM_URI = 104;
        /**
         * Set only by the resource constructor; it stays 0 for every other source.
         */
        int resourceId;
        String folder;
        String name;
        String placeholder;
        /**
         * Boxed, so comparisons use equals, which autoboxes the int constants and compares by
         * value.
         */
        Integer from;

        public ImageTemp(int resourceId, Integer from) {
            this.resourceId = resourceId;
            this.from = from;
        }

        public ImageTemp(String name, int from) {
            this.name = name;
            this.from = from;
        }

        /**
         * The overloads differ only in where the int sits: (String, int, String) is the Firebase
         * form with the folder last, and (String, String, int) is the URI form with the
         * placeholder second.
         */
        public ImageTemp(String name, int from, String folder) {
            this.name = name;
            this.from = from;
            this.folder = folder;
        }

        public ImageTemp(String name, String placeholder, int from) {
            this.name = name;
            this.placeholder = placeholder;
            this.from = from;
        }

        public String getFolder() {
            return folder;
        }

        public Integer getFrom() {
            return from;
        }

        public String getName() {
            return name;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public int getResourceId() {
            return resourceId;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public void setFrom(Integer from) {
            this.from = from;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    /**
     * Clase que contiene el código necesario para mostrar las imagenes.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        /**
         * Fetched again on every instantiateItem call rather than once in the constructor.
         */
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        /**
         * The page object is the view itself, so it is removed directly; any failure is only
         * logged.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
            try {
                ((ViewPager) container).removeView((View) view);
            } catch (Exception e) {
                Log.e("destroyItem", e.toString());
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt on every change, so clean() also takes the pages on screen away.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            Object ret = null;
            try {
                mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root's layout_ attributes are not applied;
                // ViewPager supplies its own layout params in addView.
                View itemView = mLayoutInflater.inflate(R.layout.pager_item, null);
                // Shows ic_photo while loading and skips the memory cache, so a rebuilt page
                // reloads from disk cache or source. The transform crops to fill, then rounds the
                // corners by the round_borders dimension, converted to pixels and cut to an int.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_photo)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .transform(new CenterCrop(),
                                new RoundedCorners((int) context.getResources().getDimension(R.dimen.round_borders)));
                // position is always below getCount, which is images.size().
                ImageTemp temp = images.get(position);
                if (temp.getFrom().equals(ImageTemp.FROM_URI)) {
                    Glide.with(context)
                            .load(images.get(position).getName())
                            .thumbnail( Glide.with(context).load(images.get(position).getPlaceholder()).apply(options))
                            .apply(options)
                            .into((ImageView) itemView.findViewById(R.id.img));
                }
                // Separate ifs, but each entry matches at most one source.
                if (temp.getFrom().equals(ImageTemp.FROM_RESORUCES)) {
                    Glide.with(context)
                            .load(temp.getResourceId())
                            .apply(options)
                            .into((ImageView) itemView.findViewById(R.id.img));
                }

                ((ViewPager) container).addView(itemView, 0);

                // The lambda keeps the position it was built with. That stays correct because
                // POSITION_NONE makes every data change rebuild the pages.
                itemView.setOnClickListener(v -> {
                    if (onPageClicked != null) {
                        onPageClicked.clicked(position);
                    }
                });

                ret = itemView;

            } catch (Exception e) {
                ret = Log.e("instantiateItem", e.toString());
            }
            return ret;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Matches by identity, since instantiateItem returns the inflated view as the page
            // object.
            return view == object;
        }

        /**
         * Detaching the adapter drops every page before the entry goes, so ViewPager never sees
         * the count change without a notify. Reattaching rebuilds all pages. The source is read
         * before the remove, and onPageRemoved is called without a null check, so a listener must
         * be registered first.
         */
        public void removeItem(ViewPager viewPager, int position) {
            viewPager.setAdapter(null);
            boolean fromFirebase = images.get(position).getFrom().equals(ImageTemp.FROM_FIREBASE);
            images.remove(position);
            viewPager.setAdapter(this);
            redrawDots();
            onPageRemoved.getPage(position, fromFirebase);
        }
    }

    /**
     * Receives the page index that was captured when the page was built.
     */
    public interface OnPageClicked {
        void clicked(Integer position);
    }

    /**
     * Receives the removed index and whether that entry came from Firebase.
     */
    public interface OnPageRemoved {
        void getPage(Integer position, Boolean fromFirebase);
    }
}
