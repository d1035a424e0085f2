package com.ralsatia.app.model.entity;

import android.util.Log;

import com.ralsatia.app.model.entity.annotation.Key;

import java.io.Serializable;

public class Entity implements Serializable, Cloneable {

    //region Constructor Vars
    @Key
    protected Long Id;
    //endregion

    //region Getter-Setter
    /**
     * @return Id
     */
    public Long getId() {
        return Id;
    }

    /**
     * Get object class me
     * @param <T> Generic class
     * @return <T>
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T getMe() {
        // This is an unchecked cast. Asking for the wrong subclass fails with ClassCastException
        // at the caller's assignment, not here.
        return (T)this;
    }

    /**
     * @param id Id
     */
    public void setId(Long id) {
        Id = id;
    }
    //endregion

    //region Implementation
    @SuppressWarnings("unchecked")
    public <T extends Entity> T getClone() {
        T entity = null;
        try {
            // Object.clone makes a shallow copy, so fields that hold lists, dates or other objects
            // stay shared with the original.
            entity = (T)super.clone();
        } catch (CloneNotSupportedException e) {
            // Entity implements Cloneable, so this catch should not run for its subclasses. If it
            // ever did, the method would log and return null.
            Log.e("ralsatiaApp", e.getMessage());
        }
        return entity;
    }
    //endregion
}
