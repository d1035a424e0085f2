package com.ralsatia.app.util;

import android.util.Log;

import com.ralsatia.app.model.entity.Catalog;
import com.ralsatia.app.model.entity.sale.Product;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/*
 * Esta clase indica las rutas de las imagenes para linkearlas con las vistas
 * TODO: Gestionar Excepciones!
 */
public class ImagesPaths {
    private static final String extension = ".png";


    /**
     * Coloca el nombre a la imagen deseada
     * @param name Nombre de la imagen
     * @return Nombre de la imagen con el formato deseado para mostrarla
     */
    private static String setName(String name){
        // Trims before adding ".png", so " Ropa " becomes "Ropa.png". A null name throws.
        return name.trim() + extension;
    }


    /**
     * Esta Direccion de la ubicacion de las imagenes del servidor
     * @param name Nombre de la division
     * @return Ruta de la Imagen que servira de banner
     */
    public static String getDivisionBanner(String name){
        // Values come from Remote Config on every call. A key with no value yields an empty
        // string, and that segment silently disappears from the path.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_division");
        String folderCipher = mFirebaseRemoteConfig.getString("folder_banner");
        // No separator is added between basePath, directoryPath and the folder, so those remote
        // values must carry their own slashes. Only the file name gets a leading "/". Example:
        // "base/" + "division/" + "banner" + "/" + "Ropa.png".
        String path = basePath + directoryPath + folderCipher + "/" + setName(name);
        // Every call logs the full path at info level.
        Log.i("ralsatiaApp", path);
        return path;
    }


    /**
     * Esta Direccion de la ubicacion de las imagenes del servidor
     * @param name Nombre de la division
     * @return Ruta del thumbnail de la division
     */
    public static String getDivisionThumb(String name){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_division");
        String folderCipher = mFirebaseRemoteConfig.getString("folder_thumbnail");
        String path = basePath + directoryPath + folderCipher + "/" + setName(name);
        Log.i("ralsatiaApp", path);
        return path;
    }


    /**
     * Esta Direccion de la ubicacion de las imagenes del servidor
     * @param name Nombre del archivo de la promocion
     * @return Ruta de la Imagen de las promociones
     */
    public static String getPromotions(String name){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_promotions");
        // The name is used as given, with no trim and no extension added, so callers pass the full
        // file name.
        String path = basePath + directoryPath + "/" +  name;
        Log.i("ralsatiaApp", path);
        return path;
    }


    /**
     * Esta Direccion de la ubicacion de las imagenes del servidor
     * @param name Nombre del archivo de la promocion
     * @return Ruta de la Imagen de las promociones
     */
    public static String getPromotionsThumb(String name){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_promotions");
        // Builds the same path as getPromotions.
        String path = basePath + directoryPath + "/" +  name;
        Log.i("ralsatiaApp", path);
        return path;
    }



    /**
     * Obtiene la url de la imagen de un producto
     * @param product Producto
     * @return URL de la imagen del produto
     */
    public static String getProductPath(Product product){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_product");
        String folderCipher = mFirebaseRemoteConfig.getString("folder_original");
        // The file name is companyId_code.extension. For example, company 3, code "A12" and
        // extension "jpg" give "3_A12.jpg". A null product throws.
        String path = basePath + directoryPath + folderCipher + "/" +  product.getCompanyId() + "_" + product.getCode() + "." + product.getFileExtension();
        Log.i("ralsatiaApp", path);
        return path;
    }


    /**
     * Obtiene la url del thumbnail de un producto
     * @param product Producto
     * @return URL del thumbnail del produto
     */
    public static String getProductThumbPath(Product product){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_product");
        String folderCipher = mFirebaseRemoteConfig.getString("folder_thumbnail");
        // Same file name as getProductPath, but taken from the thumbnail folder.
        String path = basePath + directoryPath + folderCipher + "/" +  product.getCompanyId() + "_" + product.getCode() + "." + product.getFileExtension();
        Log.i("ralsatiaApp", path);
        return path;
    }


    /**
     * Obtiene la url del thumbnail de una marca
     * @param brand Marca
     * @return URL del thumbnail de la marca
     */
    public static String getBrandThumbPath(Catalog brand){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_brand");
        String folderCipher = mFirebaseRemoteConfig.getString("folder_thumbnail");
        // Only the brand description is trimmed, not the extension. A null brand or description
        // throws.
        String path = basePath + directoryPath + folderCipher + "/" +  brand.getBrandDescription().trim() + "." + brand.getFileExtension();
        Log.i("ralsatiaApp", path);
        return path;
    }




    /**
     * Esta Direccion de la ubicacion de las imagenes del servidor
     * @param name Nombre del archivo del producto
     * @return Proveer Imagen con Cadena
     */
    @Deprecated
    public static String getProductv2(String name){
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // //obtenemos la ruta desde el servidor
        String basePath = mFirebaseRemoteConfig.getString("mixo_image_server");
        String directoryPath = mFirebaseRemoteConfig.getString("folder_type_product");
        String folderCipher = mFirebaseRemoteConfig.getString("folder_original");
        // The name is used as given, with no trim and no extension added.
        String path = basePath + directoryPath + folderCipher + "/" +  name;
        Log.i("ralsatiaApp", path);
        return path;
    }
}
