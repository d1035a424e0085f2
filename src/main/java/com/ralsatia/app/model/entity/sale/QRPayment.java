/*
 * Gson-mapped QR payment record whose fields carry @SerializedName keys such as IdOrder and Token,
 * and whose toString renders it as JSON.
 */
package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;
import com.google.gson.GsonBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QRPayment extends Entity {

    @Expose
    @SerializedName("IdOrder")
    private Long idOrder;

    @Expose
    @SerializedName("IdTransaction")
    private Long idTransaction;

    @Expose
    @SerializedName("Token")
    private String token;

    @Expose
    @SerializedName("Email")
    private String email;

    @Expose
    @SerializedName("StatusIdc")
    private Long statusIdc;

    public String getEmail() {
        return email;
    }

    public Long getIdOrder() {
        return idOrder;
    }

    public Long getIdTransaction() {
        return idTransaction;
    }

    public Long getStatusIdc() {
        return statusIdc;
    }

    public String getToken() {
        return token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdOrder(Long idOrder) {
        this.idOrder = idOrder;
    }

    public void setIdTransaction(Long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public void setStatusIdc(Long statusIdc) {
        this.statusIdc = statusIdc;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        return builder.create().toJson(this) + "";
    }
}
