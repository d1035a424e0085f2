/*
 * Plain data holder for one catalog row, a subclass of Entity so it also carries the inherited Id.
 * It holds brand, division and family ids with their descriptions, a product count, a brand order
 * and an image file extension. Only the extension getter adds logic; every other accessor reads or
 * writes its field directly.
 */
package com.ralsatia.app.model.entity;

public class Catalog extends Entity {

    //region Constructor Vars
    private Long BrandId;
    private Long DivisionId;
    private Long FamilyId;
    private String BrandDescription;
    private String DivisionDescripcion;
    private String FamilyDescription;
    private Long ProductCount;
    /**
     * Starts as "png", but setFileExtension can still store null or blank text, which is why the
     * getter repeats the same fallback.
     */
    private String FileExtension="png";
    private Integer BrandOrder;
    //endregion

    //region Getter-Setter
    public String getBrandDescription() {
        return BrandDescription;
    }
    public Long getBrandId() {
        return BrandId;
    }
    public Integer getBrandOrder() {
        return BrandOrder;
    }
    public String getDivisionDescripcion() {
        return DivisionDescripcion;
    }
    public Long getDivisionId() {
        return DivisionId;
    }
    public String getFamilyDescription() {
        return FamilyDescription;
    }
    public Long getFamilyId() { return FamilyId; }
    public String getFileExtension() {
        // Blank means empty after trim: null, "" or "  " all give "png". A non-blank value such as
        // " jpg " comes back untrimmed, spaces included.
        return FileExtension==null || FileExtension.trim().isEmpty()?"png":FileExtension;
    }
    public Long getProductCount() { return ProductCount; }
    public void setBrandDescription(String brandDescription) { BrandDescription = brandDescription; }
    public void setBrandId(Long brandId) { BrandId = brandId; }
    public void setBrandOrder(Integer brandOrder) { BrandOrder = brandOrder; }
    public void setDivisionDescripcion(String divisionDescripcion) { DivisionDescripcion = divisionDescripcion; }
    public void setDivisionId(Long divisionId) { DivisionId = divisionId; }
    public void setFamilyDescription(String familyDescription) { FamilyDescription = familyDescription; }
    public void setFamilyId(Long familyId) { FamilyId = familyId; }
    public void setFileExtension(String fileExtension) { FileExtension = fileExtension; }
    public void setProductCount(Long productCount) { ProductCount = productCount; }
    //endregion
}
