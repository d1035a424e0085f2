package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import f7.c_2;

/**
 * User is a credential pair serialized as "Usuario" and "Password". Its password is held as plain
 * text.
 */
public class User extends Entity {

    //region Constructor Vars
    @c_2("Usuario")
    private String Usuario;
    @c_2("Password")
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
