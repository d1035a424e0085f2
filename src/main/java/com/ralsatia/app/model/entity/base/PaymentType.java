/*
 * Payment entry holding an amount and free-text additional data; Order and OrderHistory keep lists
 * of these, and nothing here checks the amount.
 */
package com.ralsatia.app.model.entity.base;

import com.ralsatia.app.model.entity.Entity;

public class PaymentType extends Entity {
    private Double Amount;
    private String AdditionalData;

    public String getAdditionalData() {
        return AdditionalData;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAdditionalData(String additionalData) {
        AdditionalData = additionalData;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }
}
