/*
 * Holds one order line: the ids of its order, product, company and price list, a quantity, price,
 * discount, tax and total figures, and an optional Product object. Values are stored exactly as
 * set; no method computes SubTotal, Total or Discount from UnitPrice and Quantity.
 */
package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;

public class OrderDetail extends Entity {

    private Long OrderId;
    private Long ProductId;
    private Long CompanyId;
    /**
     * Only Quantity has a default, 0, so getQuantity returns 0 rather than null on a new line;
     * every other boxed field starts as null.
     */
    private Integer Quantity = 0;
    private Long CustomerPriceListId;
    private Double UnitPrice;
    /**
     * Discount is a Double amount while PercentageDiscount is a Long; the class keeps both and
     * does not derive one from the other.
     */
    private Double Discount;
    private Double Total;
    private Double SubTotal;
    private Double ICE;
    private Double ICEProduct;
    private Long PercentageDiscount;
    private Double equivalence;
    /**
     * The embedded Product and ProductId are set separately; nothing here keeps ProductId equal to
     * the Product's id.
     */
    private Product Product;

    public Long getCompanyId() {
        return CompanyId;
    }

    public Long getCustomerPriceListId() {
        return CustomerPriceListId;
    }

    public Double getDiscount() {
        return Discount;
    }

    public Double getEquivalence() {
        return equivalence;
    }

    public Double getICE() {
        return ICE;
    }

    public Double getICEProduct() {
        return ICEProduct;
    }

    public Long getOrderId() {
        return OrderId;
    }

    public Long getPercentageDiscount() {
        return PercentageDiscount;
    }

    public Product getProduct() {
        return Product;
    }

    public Long getProductId() {
        return ProductId;
    }

    public Integer getQuantity() {
        return Quantity;
    }

    public Double getSubTotal() {
        return SubTotal;
    }

    public Double getTotal() {
        return Total;
    }

    public Double getUnitPrice() {
        return UnitPrice;
    }

    public void setCompanyId(Long companyId) {
        CompanyId = companyId;
    }

    public void setCustomerPriceListId(Long customerPriceListId) {
        CustomerPriceListId = customerPriceListId;
    }

    public void setDiscount(Double discount) {
        Discount = discount;
    }

    /**
     * this. is required because the parameter shadows the field of the same name; the same holds
     * for setICE and setICEProduct.
     */
    public void setEquivalence(Double equivalence) {
        this.equivalence = equivalence;
    }

    public void setICE(Double ICE) {
        this.ICE = ICE;
    }

    public void setICEProduct(Double ICEProduct) {
        this.ICEProduct = ICEProduct;
    }

    public void setOrderId(Long orderId) {
        OrderId = orderId;
    }

    public void setPercentageDiscount(Long percentageDiscount) {
        PercentageDiscount = percentageDiscount;
    }

    public void setProduct(Product product) {
        Product = product;
    }

    public void setProductId(Long productId) {
        ProductId = productId;
    }

    public void setQuantity(Integer quantity) {
        Quantity = quantity;
    }

    public void setSubTotal(Double subTotal) {
        SubTotal = subTotal;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public void setUnitPrice(Double unitPrice) {
        UnitPrice = unitPrice;
    }
}
