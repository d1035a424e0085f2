/*
 * Holds an order id, a String transaction id, a token and an app user name, and renders itself as
 * JSON in toString.
 */
package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;
import com.google.gson.GsonBuilder;

public class QRStatus extends Entity {

    private Long idOrder;
    private String idTransaction;
    private String token;
    private String userApp;

    public Long getIdOrder() {
        return idOrder;
    }

    public String getIdTransaction() {
        return idTransaction;
    }

    public String getToken() {
        return token;
    }

    public String getUserApp() {
        return userApp;
    }

    public void setIdOrder(Long idOrder) {
        this.idOrder = idOrder;
    }

    public void setIdTransaction(String idTransaction) {
        this.idTransaction = idTransaction;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserApp(String userApp) {
        this.userApp = userApp;
    }

    /**
     * A fresh default Gson writes each non-null field under its Java name, so idOrder 7 alone
     * gives {"idOrder":7} plus any non-null inherited fields; the date pattern affects only Date
     * fields.
     */
    @Override
    public String toString() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        return builder.create().toJson(this) + "";
    }
}
