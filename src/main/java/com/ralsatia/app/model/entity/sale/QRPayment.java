package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;
import com.google.gson.g_2;

import f7.a_2;
import f7.c_2;

public class QRPayment extends Entity {

    @a_2
    @c_2("IdOrder")
    private Long idOrder;

    @a_2
    @c_2("IdTransaction")
    private Long idTransaction;

    @a_2
    @c_2("Token")
    private String token;

    @a_2
    @c_2("Email")
    private String email;

    @a_2
    @c_2("StatusIdc")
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

    /**
     * Returns the object as JSON from a Gson builder, with dates in the format given below.
     */
    @Override
    public String toString() {
        g_2 builder = new g_2();
        // Date pattern for the builder. This class has no Date fields, so the pattern only matters
        // if some are added.
        builder.c("yyyy-MM-dd'T'HH:mm:ss");

        return builder.b().r(this) + "";
    }
}
