package com.ralsatia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import jp.wasabeef.glide.transformations.BitmapTransformation;

import java.security.MessageDigest;

/*
 * Este es un BitMap que indica la referencia para el recorteda de las imagenes
 */
public class CropTransformation extends BitmapTransformation {

    /**
     * Part of both hashCode and the disk cache key.
     */
    private static final String ID = " 1"; //Codigo necesario para generar el cache de la imagen
    private static final int VERSION = 1; //Version del BitMap

    public enum CropType {TOP, CENTER, BOTTOM}; //Tipos de Recortes para las imagenes
    private int width;  //Objeto para validar y/o cambiar al cambiar variables
    private int height; //Objeto para validar y/o cambiar al cambiar variables
    private CropType cropType; //Objeto para validar y/o cambiar al cambiar variables

    public CropTransformation(int width, int height) {
        this(width, height, CropType.CENTER);
    }

    /*
     * Contructor.
     *
     * @param width the width of the final bitmap
     * @param height the height of the final bitmap
     * @param cropType valor que indica la posicion del recorte
     * */
    public CropTransformation(int width, int height, CropType cropType) {
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }


    /*
     * Este metodo calcula el valor del frame para remdirizar correctamente el producto al frame del componente
     * @param drawHeight float representativo de la altura de la imagen
     */
    private float getTop(float drawHeight) {
        // Returns a negative offset when the scaled image is taller than the target. With height
        // 240 and drawHeight 300, CENTER gives -30 and BOTTOM gives -60. A null cropType makes
        // this switch throw.
        switch (cropType) {
            case CENTER:
                return (height - drawHeight) / 2;
            case BOTTOM:
                return height - drawHeight;
            case TOP:
            default:
                return 0;
        }
    }

    /**
     *  Este metodo sirve del determinar si 2 objetos son iguales
     * @param o Objeto, El objeto a comparar
     * @return Boolean, Si es igual
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CropTransformation) {
            CropTransformation other = (CropTransformation) o;
            return other.width == width && other.height == height && other.cropType == cropType;
        }
        return false;
    }


    /**
     * Devuelve codigos hash de los objetos de la clase
     * @return Cod de Hashcode
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, as the hashCode contract requires. A null cropType
        // throws here.
        return ID.hashCode() + width * 100000 + height * 1000 + cropType.ordinal() * 10;
    }


    /**
     * Devuelve un texto que identifica el objeto
     * @return texto de los campos del objeto
     */
    @Override
    public String toString() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }


    /**
     * Este metodo transforma el Bitmap de una variable a tipo Bitmap en otra variable mediante los indices indicados
     * @param context CONTEXTO
     * @param pool Pool
     * @param resource Bitmap a transformar
     * @param outWidth Ancho del bitmap transformado
     * @param outHeight Altura del bitmap transformado
     */
    @Override
    protected Bitmap transform(Context context, BitmapPool pool, Bitmap resource, int outWidth, int outHeight) {
        // A zero size means "use the source size". The result is written back into the field, so
        // equals, hashCode and the disk cache key reflect the first bitmap transformed from then
        // on.
        width = width == 0 ? resource.getWidth() : width;
        height = height == 0 ? resource.getHeight() : height;

        Bitmap.Config config =
                resource.getConfig() != null ? resource.getConfig() : Bitmap.Config.ARGB_8888;

//      Obtiene la imagen a transformar
        Bitmap toTransform = pool.get(width, height, config);
        toTransform.setHasAlpha(true); // Permite transparencia en las zonas no cubiertas

        // Scale by the larger ratio so the image covers the target in both directions and the
        // excess is cut off. Example: a 400x200 source into 320x240 gives max(0.8, 1.2) = 1.2, so
        // it is drawn at 480x240 with left = (320 - 480) / 2 = -80.
        float scale = Math.max((float) width / resource.getWidth(), (float) height / resource.getHeight());
        float scaledWidth = scale * resource.getWidth();
        float scaledHeight = scale * resource.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = getTop(scaledHeight);

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // A null source rect draws the whole bitmap into targetRect. Anything outside the canvas
        // is clipped, which is what produces the crop.
        new Canvas(toTransform).drawBitmap(resource, null, targetRect, null);

        return toTransform;
    }


    /**
     * Este metodo sirve par backear el formato actual del Objeto para que la imagen no se corrompa
     * @param messageDigest Resumen del Mensaje
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Built from the same three fields as equals, so each size and crop type gets its own disk
        // cache entry. Changing ID or this format makes older entries unreachable.
        messageDigest.update((ID + width + "x" + height + cropType).getBytes(Key.CHARSET));
    }
}
