/*
 * Name/value pair with a type id; Value is kept as a String whatever TypeId holds, and this class
 * does no conversion or checking.
 */
package com.ralsatia.app.model.entity.base;

import com.ralsatia.app.model.entity.Entity;

public class Parameter extends Entity {
    private String Name;
    private Long TypeId;
    private String Value;

    public String getName() {
        return Name;
    }

    public Long getTypeId() {
        return TypeId;
    }

    public String getValue() {
        return Value;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setTypeId(Long typeId) {
        TypeId = typeId;
    }

    public void setValue(String value) {
        Value = value;
    }
}
