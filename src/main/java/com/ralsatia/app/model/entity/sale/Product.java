/*
 * Holds a catalogue product: codes and names, brand, division and family ids, base and tax prices,
 * a price list, a requested quantity and total, cart and image-file details, and an optional
 * measurement unit Classifier. Two getters add logic: getFileExtension falls back to "png" and
 * getUnitPriceAndTaxes sums three prices. Every other getter returns its field as set.
 */
package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.annotation.Ignore;
import com.ralsatia.app.model.entity.base.Classifier;

public class Product extends Entity {

    private Long Code;
    private String Description;
    private String UnitMesurement;
    private Long DivisionId;
    private Long FamilyId;
    private Long BrandId;
    private String BrandDescription;
    private Double IVAPrice;
    private Double ICEPrice;
    private Double ICE2Price;
    private Long CompanyId;
    private Long PriceListId;
    private Double UnitPrice;
    private Integer QuantityRequested;
    private String UnitDescription;
    private Double Total;
    /**
     * inCart starts false and FileExtension starts as "png", so a new product is out of the cart
     * and has an extension before any setter runs.
     */
    private Boolean inCart = false;
    private Integer FileCount;
    private String FileExtension = "png";

    private String Name;

    @Ignore
    private Classifier MeasurementUnit;

    /**
     * Reads the inherited Id field directly; setId below writes it the same way.
     */
    @Override
    public Long getId() {
        return Id;
    }

    @Override
    public void setId(Long id) {
        Id = id;
    }

    public String getBrandDescription() {
        return BrandDescription;
    }

    public Long getBrandId() {
        return BrandId;
    }

    public Long getCode() {
        return Code;
    }

    public Long getCompanyId() {
        return CompanyId;
    }

    public String getDescription() {
        return Description;
    }

    public Long getDivisionId() {
        return DivisionId;
    }

    public Long getFamilyId() {
        return FamilyId;
    }

    public Integer getFileCount() {
        return FileCount;
    }

    /**
     * Returns the stored extension unless it is null or only whitespace, in which case it returns
     * "png": null and "  " both give "png", while " jpg " comes back untrimmed as " jpg " because
     * the trim is used only for the test.
     */
    public String getFileExtension() {
        if (FileExtension != null && !FileExtension.trim().isEmpty())
            return FileExtension;

        return "png";
    }

    public Double getICE2Price() {
        return ICE2Price;
    }

    public Double getICEPrice() {
        return ICEPrice;
    }

    public Double getIVAPrice() {
        return IVAPrice;
    }

    public Boolean getInCart() {
        return inCart;
    }

    public Classifier getMeasurementUnit() {
        return MeasurementUnit;
    }

    public String getName() {
        return Name;
    }

    public Long getPriceListId() {
        return PriceListId;
    }

    public Integer getQuantityRequested() {
        return QuantityRequested;
    }

    public Double getTotal() {
        return Total;
    }

    public String getUnitDescription() {
        return UnitDescription;
    }

    public String getUnitMesurement() {
        return UnitMesurement;
    }

    public Double getUnitPrice() {
        return UnitPrice;
    }

    /**
     * Adds UnitPrice, ICEPrice and ICE2Price after unboxing each, so 10.0, 1.5 and 0.5 give 12.0;
     * IVAPrice is not part of the sum, and a null in any of the three makes the call throw
     * NullPointerException.
     */
    public Double getUnitPriceAndTaxes() {
        return UnitPrice + ICEPrice + ICE2Price;
    }

    public void setBrandDescription(String brandDescription) {
        BrandDescription = brandDescription;
    }

    public void setBrandId(Long brandId) {
        BrandId = brandId;
    }

    public void setCode(Long code) {
        Code = code;
    }

    public void setCompanyId(Long companyId) {
        CompanyId = companyId;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDivisionId(Long divisionId) {
        DivisionId = divisionId;
    }

    public void setFamilyId(Long familyId) {
        FamilyId = familyId;
    }

    public void setFileCount(Integer fileCount) {
        FileCount = fileCount;
    }

    /**
     * Stores the value unchecked, including null or blank; getFileExtension applies the png
     * fallback on read instead.
     */
    public void setFileExtension(String fileExtension) {
        FileExtension = fileExtension;
    }

    public void setICE2Price(Double ICE2Price) {
        this.ICE2Price = ICE2Price;
    }

    public void setICEPrice(Double ICEPrice) {
        this.ICEPrice = ICEPrice;
    }

    public void setIVAPrice(Double IVAPrice) {
        this.IVAPrice = IVAPrice;
    }

    public void setInCart(Boolean inCart) {
        this.inCart = inCart;
    }

    public void setMeasurementUnit(Classifier measurementUnit) {
        MeasurementUnit = measurementUnit;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPriceListId(Long priceListId) {
        PriceListId = priceListId;
    }

    public void setQuantityRequested(Integer quantityRequested) {
        QuantityRequested = quantityRequested;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public void setUnitDescription(String unitDescription) {
        UnitDescription = unitDescription;
    }

    public void setUnitMesurement(String unitMesurement) {
        UnitMesurement = unitMesurement;
    }

    public void setUnitPrice(Double unitPrice) {
        UnitPrice = unitPrice;
    }
}
