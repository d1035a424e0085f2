package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * Identity document type offered to clients (CI, NIT ...). The code is the id sent back as the
 * client's or order's DocumentTypeId; the description is what the spinners list.
 */
public class DocumentTypeDto extends Entity {

    //region Constructor Vars
    @SerializedName("Code")
    private Long code;
    /**
     * Only shown in the spinners; the code, not this text, is what gets sent back as
     * DocumentTypeId.
     */
    @SerializedName("Description")
    private String description;
    //endregion

    //region Getter-Setter
    /**
     * @return Code
     */
    public Long getCode() {
        // Long, so it is null when the JSON has no Code.
        return code;
    }
    /**
     * @return Description
     */
    public String getDescription() {
        return description;
    }
    //endregion
}
