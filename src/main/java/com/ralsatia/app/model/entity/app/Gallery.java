package com.ralsatia.app.model.entity.app;

/**
 * One image of a product's gallery: its file name on the image server, such as "2_1050_1.png".
 */
public class Gallery {

    //region Constructor Vars
    private int id;
    /**
     * The file name alone, such as "2_1050_1.png", not a full URL.
     */
    private String name;
    //endregion

    /**
     * Constructor parametrizado
     * @param id Identificador de la imagen
     * @param name Nombre del archivo de la imagen
     */
    public Gallery(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * @return Name
     */
    public String getName() {
        return name;
    }
}
