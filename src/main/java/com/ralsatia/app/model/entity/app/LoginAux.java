package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * LoginAux is the login request body. The username is serialized as "Usuario", and providerType is
 * expected to hold a ProviderType code such as 1 for basic.
 */
public class LoginAux extends Entity {

    //region Constructor Vars
    @SerializedName("Usuario")
    String username;
    @SerializedName("Password")
    String password;
    @SerializedName("providerType")
    Long providerType;
    //endregion

    //region Getter-Setter
    /**
     * @return Password
     */
    public String getPassword() {
        return password;
    }
    /**
     * @return ProviderType
     */
    public Long getProviderType() {
        return providerType;
    }
    /**
     * @return Username
     */
    public String getUsername() {
        return username;
    }
    /**
     * @param password Password
     */
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * @param providerType ProviderType
     */
    public void setProviderType(Long providerType) {
        this.providerType = providerType;
    }
    /**
     * @param username Username
     */
    public void setUsername(String username) {
        this.username = username;
    }
    //endregion
}
