package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * User is a credential pair serialized as "Usuario" and "Password". Its password is held as plain
 * text.
 */
public class User extends Entity {

    //region Constructor Vars
    @SerializedName("Usuario")
    private String Usuario;
    @SerializedName("Password")
    private String Password;
    //endregion

    //region Getter-Setter
    /**
     * @return Password
     */
    public String getPassword() {
        return Password;
    }
    /**
     * @return Usuario
     */
    public String getUsuario() {
        return Usuario;
    }
    /**
     * @param password Password
     */
    public void setPassword(String password) {
        Password = password;
    }
    /**
     * @param usuario Usuario
     */
    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
    //endregion
}
