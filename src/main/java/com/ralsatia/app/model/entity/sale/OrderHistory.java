/*
 * Read model of a past order for Gson: @SerializedName maps the JSON keys Code, CreateDate and
 * StateIdc, the same names Order uses for its fields, onto OrderNumber, OrderDate and Status here.
 */
package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.base.PaymentType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderHistory extends Entity {

    private Boolean Credit;
    private Double Total;
    /**
     * TypeIdc is an Integer here whereas Order declares it as a Long.
     */
    private Integer TypeIdc;

    /**
     * With Gson, JSON such as {"Code": 1001, "StateIdc": 3} fills OrderNumber with 1001 and Status
     * with 3; a key named OrderNumber would not fill this field.
     */
    @SerializedName("Code")
    private Long OrderNumber;

    @SerializedName("CreateDate")
    private Date OrderDate;

    @SerializedName("StateIdc")
    private Long Status;

    /**
     * DeliveryDate has no annotation, so Gson uses its field name as the key under the default
     * naming policy.
     */
    private Date DeliveryDate;

    private List<PaymentType> CollectionPaymentTypes = new ArrayList<>();

    public List<PaymentType> getCollectionPaymentTypes() {
        return CollectionPaymentTypes;
    }

    public Boolean getCredit() {
        return Credit;
    }

    public Date getDeliveryDate() {
        return DeliveryDate;
    }

    public Date getOrderDate() {
        return OrderDate;
    }

    public Long getOrderNumber() {
        return OrderNumber;
    }

    public Long getStatus() {
        return Status;
    }

    public Double getTotal() {
        return Total;
    }

    public Integer getTypeIdc() {
        return TypeIdc;
    }

    public void setCollectionPaymentTypes(List<PaymentType> collectionPaymentTypes) {
        CollectionPaymentTypes = collectionPaymentTypes;
    }

    public void setCredit(Boolean credit) {
        Credit = credit;
    }

    public void setDeliveryDate(Date deliveryDate) {
        DeliveryDate = deliveryDate;
    }

    public void setOrderDate(Date orderDate) {
        OrderDate = orderDate;
    }

    public void setOrderNumber(Long orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setStatus(Long status) {
        Status = status;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public void setTypeIdc(Integer typeIdc) {
        TypeIdc = typeIdc;
    }
}
