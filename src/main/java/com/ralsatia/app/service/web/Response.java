package com.ralsatia.app.service.web;

/**
 * Result of one HTTPS request as read by Web.response(): status code, body text, the request's URL
 * and method, the Location header and the id taken from it (or from a numeric body).
 */
public class Response {

    /**
     * Raw HTTP status; codes 400 and above mean the message was read from the error stream.
     */
    private int code;
    /**
     * Holds error text for failing codes, so check the code before parsing it as a result.
     */
    private String message;
    private String url;
    private String method;
    private String location;
    /**
     * Null when the response had neither a Location header nor a numeric body; check before
     * unboxing.
     */
    private Long locationId;

    /**
     * @return HTTP status code
     */
    public int getCode() {
        return code;
    }

    /**
     * @param code HTTP status code
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * @return Body of the response, or of the error stream for codes 400 and above
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message Body text
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return URL of the request
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url URL of the request
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param method HTTP method of the request
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return Location header, or null
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location Location header
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return Id read from the Location header or from a numeric body, or null
     */
    public Long getLocationId() {
        return locationId;
    }

    /**
     * @param locationId Id read from the response
     */
    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }
}
