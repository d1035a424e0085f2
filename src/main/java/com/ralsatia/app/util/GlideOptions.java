package com.ralsatia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralsatia.app.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import com.bumptech.glide.signature.ObjectKey;

/*
 * Esta clase define el RequestOptions para el Glide dentro de la app.
 */
public class GlideOptions {


    /**
     * Crea las opciones base con imagen de carga, imagen de error y firma de cache
     * @return RequestOptions base
     */
    public static RequestOptions options() {
        // Disk cache is off and the memory cache is skipped, so every load fetches the source
        // again.
        return new RequestOptions().placeholder(R.drawable.ic_image_light_gray_24dp)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(new ObjectKey(getKeyMills()))
                .error(R.drawable.ic_broken_image_light_gray_24dp);
    }


    /**
     * Obtiene la clave de refresco para la firma de cache
     * @return long, clave de refresco
     */
    private static long getKeyMills() {
        Log.d("ralsatiaApp", "Millis to Refresh " + "1500");
        // A fixed value, so every request gets the same signature. Cached entries keyed by it are
        // only invalidated when this number changes.
        return 1500;
    }


    /**
     * Este metodo es una Clase que indica la referencia para el recorteda de las imagenes
     * @param context Contexto para obtener el radio de los bordes
     * @return RequestOptions con recorte centrado y bordes redondeados
     */
    public static RequestOptions divisionOption(Context context) {
        // The crop to 320x240 runs before RoundedCorners, so the corners are cut on the final
        // cropped bounds. Swapping the order would round the uncropped image instead.
        return new RequestOptions().placeholder(R.drawable.ic_image_light_gray_24dp)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .signature(new ObjectKey(getKeyMills()))
                .error(R.drawable.ic_broken_image_light_gray_24dp)
                .transform(new CropTransformation(320, 240, CropTransformation.CropType.CENTER),
                        new RoundedCorners((int) context.getResources().getDimension(R.dimen.round_borders)));
    }


    /**
     * Este metodo es una Clase que crea una opcion de imagenes a partir de otra
     * @param context Contexto para obtener el radio de los bordes
     * @return RequestOptions recortadas con bordes redondeados
     */
    public static RequestOptions optionsCropped(Context context) {
        // Keeps the no-cache settings of options() and adds a crop followed by rounded corners.
        return options()
                .transform(new CenterCrop(), new RoundedCorners((int) context.getResources().getDimension(R.dimen.round_borders)));
    }


    /**
     * Este metodo es una Clase que crea un RequestOption para el banner de las imagenes
     * @return RequestOptions para banners
     */
    public static RequestOptions optionsBanner() {
        // No disk strategy or memory skip is set, so Glide's defaults apply. CenterCrop fills the
        // target first, then FitCenter fits that result inside it.
        return new RequestOptions()
                .placeholder(R.drawable.ic_image_light_gray_24dp)
                .error(R.drawable.ic_broken_image_light_gray_24dp)
                .signature(new ObjectKey(getKeyMills()))
                .dontAnimate()
                .centerCrop()
                .transform(new CenterCrop(), new FitCenter());
    }


    /**
     * Esta clase crea el marco circular de las imagenes
     * @return RequestOptions con marco circular
     */
    public static RequestOptions roundOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.ic_image_light_gray_24dp)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .signature(new ObjectKey(getKeyMills()))
                .transform(new CenterCrop())
                .error(R.drawable.ic_broken_image_light_gray_24dp);
    }


    /**
     * Esta clase llena el espacio vacio de la imagen con la info requerida
     */
    public static class FillSpace extends BitmapTransformation {
        /**
         * Feeds the disk cache key. It must change if this transformation's output changes, or
         * stale cached results will be reused.
         */
        private static final String ID = "com.bumptech.glide.transformations.FillSpace";
        private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

        /**
         * Este metodo transforma el Bitmap de una variable a tipo Bitmap en otra variable mediante los indices indicados
         * @param pool Pool
         * @param toTransform Bitmap a transformar
         * @param outWidth Ancho del bitmap transformado
         * @param outHeight Altura del bitmap transformado
         */
        @Override
        public Bitmap transform(BitmapPool pool,
                                Bitmap toTransform,
                                int outWidth,
                                int outHeight) {
            // Only the height is matched and the aspect ratio is kept, so the result may be wider
            // or narrower than outWidth. Example: a 200x100 source with outHeight 300 gives
            // multiplier 3 and a 600x300 bitmap.
            float multiplier = outHeight / (float) toTransform.getHeight();
            // toTransform is not recycled here: Glide recycles or reuses it once a new bitmap
            // comes back.
            return Bitmap.createScaledBitmap(toTransform, Math.round(toTransform.getWidth() * multiplier), outHeight, true);
        }

        /**
         * Agrega el identificador de la transformacion a la clave de cache en disco
         * @param messageDigest Resumen del Mensaje
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }


        /**
         * Este metodo sirve del determinar si 2 objetos son iguales
         * @param o Objeto, El objeto a comparar
         * @return Boolean, Si es igual
         */
        @Override
        public boolean equals(Object o) {
            // All instances are interchangeable, so any FillSpace equals any other.
            return o instanceof FillSpace;
        }


        /**
         * Devuelve codigos hash de los objetos de la clase
         * @return Cod de Hashcode
         */
        @Override
        public int hashCode() {
            // Constant, as equals requires when every instance is equal.
            return 722809441;
        }
    }
}
