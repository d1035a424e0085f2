/*
 * Data holder for a classifier type: a name, a base flag and a list of Classifier objects kept
 * alongside it.
 */
package com.ralsatia.app.model.entity.base;

import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.annotation.Ignore;

import java.util.ArrayList;
import java.util.List;

public class ClassifierType extends Entity {

    private String Name;
    private Boolean isBase;
    /**
     * Starts as an empty list, so the getter returns a non-null list unless the setter is given
     * null; nothing here ties the entries to their ClassifierTypeId.
     */
    @Ignore
    private List<Classifier> CollectionClassifier = new ArrayList<>();

    public List<Classifier> getCollectionClassifier() {
        return CollectionClassifier;
    }

    public Boolean getIsBase() {
        return isBase;
    }

    public String getName() {
        return Name;
    }

    /**
     * Stores the given list reference itself, so later changes by the caller show through the
     * getter.
     */
    public void setCollectionClassifier(List<Classifier> collectionClassifier) {
        CollectionClassifier = collectionClassifier;
    }

    public void setIsBase(Boolean base) {
        isBase = base;
    }

    public void setName(String name) {
        Name = name;
    }
}
