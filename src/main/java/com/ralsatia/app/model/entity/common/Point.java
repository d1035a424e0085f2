/*
 * Latitude/longitude pair stored as boxed Doubles with no range checks.
 */
package com.ralsatia.app.model.entity.common;

import com.ralsatia.app.model.entity.Entity;

public class Point extends Entity {
    private Double Latitude;
    private Double Longitude;

    /**
     * Leaves both coordinates null; use the two-argument constructor or the setters to fill them.
     */
    public Point() {
    }

    public Point(Double latitude, Double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }
}
