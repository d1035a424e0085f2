/*
 * Data holder that pairs a name with a product id and a company id, plus the Id inherited from
 * Entity; each accessor reads or writes its field directly with no checks.
 */
package com.ralsatia.app.model.entity;

public class Promotion extends Entity {

    //region Constructor Vars
    private Long ProductId;
    private Long CompanyId;
    private String Name;
    //endregion

    //region Getter-Setter
    public Long getCompanyId() {
        return CompanyId;
    }
    public String getName() {
        return Name;
    }
    public Long getProductId() {
        return ProductId;
    }
    public void setCompanyId(Long companyId) {
        CompanyId = companyId;
    }
    public void setName(String name) {
        Name = name;
    }
    public void setProductId(Long productId) {
        ProductId = productId;
    }
    //endregion

}
