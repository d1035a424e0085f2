package com.ralsatia.app.model.entity;

/**
 * Division has no no-argument constructor, so every instance needs its id, description and image
 * name up front.
 */
public class Division extends Entity {

    //region Constructor Vars
    private String Description;
    private String image;
    //endregion

    /**
     * Constructor de la clase
     * @param Id Identificador de la división
     * @param Description Descripción de la división
     * @param Image Nombre de la imagen
     */
    public Division(Long Id, String Description, String Image)
    {
        // Id is inherited from Entity and is protected, so the constructor sets it directly
        // because Entity has no constructor that takes it.
        super();
        this.Id = Id;
        this.Description = Description;
        this.image = Image;
    }

    /**
     * @return Description
     */
    public String getDescription() {
        return Description;
    }

    /**
     * @return image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param description Description
     */
    public void setDescription(String description) {
        Description = description;
    }
    /**
     * @param image image
     */
    public void setImage(String image) {
        this.image = image;
    }

}
