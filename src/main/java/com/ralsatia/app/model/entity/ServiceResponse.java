package com.ralsatia.app.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a service call: an error flag and the server's text (or the error message). The
 * inherited Id may carry a status code, such as 401 for an invalid session.
 */
public class ServiceResponse extends Entity {

    //region Constructor Vars
    @SerializedName("Error")
    private boolean error;
    /**
     * Holds the server's result text on success and the error text when error is true, so read
     * error before using it.
     */
    @SerializedName("Message")
    private String message;
    //endregion

    //region Getter-Setter
    /**
     * @return Error
     */
    public boolean isError() {
        // True when the call failed; the Id may then carry a status such as 401.
        return error;
    }
    /**
     * @return Message
     */
    public String getMessage() {
        return message;
    }
    /**
     * @param error Error
     */
    public void setError(boolean error) {
        this.error = error;
    }
    /**
     * @param message Message
     */
    public void setMessage(String message) {
        this.message = message;
    }
    //endregion
}
