package com.ralsatia.app.model.entity.app;

/**
 * ClientTypes is not an Entity, so it has no Id and cannot be cloned through getClone. It is one
 * client-type entry for a user.
 */
public class ClientTypes {

    //region Constructor Vars
    private String UserId;
    private Long TypeId;
    private String Description;
    /**
     * The constructor does not set HasCredit, so it stays null until setHasCredit is called. Code
     * that unboxes it must handle null.
     */
    private Boolean HasCredit;
    //endregion

    /**
     * Constructor parametrizado
     * @param userId UserId
     * @param typeId TypeId
     * @param description Description
     */
    public ClientTypes(String userId, Long typeId, String description)
    {
        super();
        this.UserId = userId;
        this.TypeId = typeId;
        this.Description = description;
    }

    //region Getter-Setter
    /**
     * @return Description
     */
    public String getDescription() {
        return Description;
    }
    /**
     * @return HasCredit
     */
    public Boolean getHasCredit() {
        return HasCredit;
    }
    /**
     * @return TypeId
     */
    public Long getTypeId() {
        return TypeId;
    }
    /**
     * @return UserId
     */
    public String getUserId() {
        return UserId;
    }
    /**
     * @param description Description
     */
    public void setDescription(String description) {
        Description = description;
    }
    /**
     * @param hasCredit HasCredit
     */
    public void setHasCredit(Boolean hasCredit) {
        HasCredit = hasCredit;
    }
    /**
     * @param typeId TypeId
     */
    public void setTypeId(Long typeId) {
        TypeId = typeId;
    }
    /**
     * @param userId UserId
     */
    public void setUserId(String userId) {
        UserId = userId;
    }
    //endregion
}
