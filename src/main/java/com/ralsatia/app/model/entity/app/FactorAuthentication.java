package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * Account check sent to the server: the e-mail and password of the account and, to validate it,
 * the code that the server mails to that address so the user can type it back.
 */
public class FactorAuthentication extends Entity {

    //region Constructor Vars
    @SerializedName("Code")
    private String code;
    /**
     * The code is checked against this address, so it must be the one the code was mailed to.
     */
    @SerializedName("Email")
    private String email;
    @SerializedName("Password")
    private String password;
    //endregion

    //region Getter-Setter
    /**
     * @param code Code
     */
    public void setCode(String code) {
        // Sent exactly as given; nothing here trims or checks it.
        this.code = code;
    }
    /**
     * @param email Email
     */
    public void setEmail(String email) {
        this.email = email;
    }
    /**
     * @param password Password
     */
    public void setPassword(String password) {
        this.password = password;
    }
    //endregion
}
