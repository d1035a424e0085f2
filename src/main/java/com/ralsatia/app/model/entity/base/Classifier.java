/*
 * Plain data holder for a classifier entry: a name, the id of its classifier type and a base flag,
 * each boxed and null until set.
 */
package com.ralsatia.app.model.entity.base;

import com.ralsatia.app.model.entity.Entity;

public class Classifier extends Entity {
    private Long ClassifierTypeId;
    private String Name;
    private Boolean isBase;

    public Long getClassifierTypeId() {
        return ClassifierTypeId;
    }

    /**
     * Boxed Boolean: returns null when setIsBase was never called, so unboxing it into a boolean
     * throws NullPointerException.
     */
    public Boolean getIsBase() {
        return isBase;
    }

    public String getName() {
        return Name;
    }

    public void setClassifierTypeId(Long classifierTypeId) {
        ClassifierTypeId = classifierTypeId;
    }

    public void setIsBase(Boolean base) {
        isBase = base;
    }

    public void setName(String name) {
        Name = name;
    }
}
