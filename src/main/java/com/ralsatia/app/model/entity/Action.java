package com.ralsatia.app.model.entity;

/**
 * Only the enum names matter to code that switches on them, because they carry no values of their
 * own. None is the state with no pending change.
 */
public enum Action {

    //region Constructor Vars
    None,
    Insert,
    Update,
    Delete
    //endregion

}
