package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * UserGuest holds a guest user id, kept as a String, and a city name. They are serialized as
 * "UserId" and "CityName".
 */
public class UserGuest extends Entity {

    //region Constructor Vars
    @SerializedName("UserId")
    String userId;
    @SerializedName("CityName")
    String cityName;
    //endregion

    /**
     * @return City name
     */
    public String getCityName() {
        return cityName;
    }
    /**
     * @return User id
     */
    public String getUserId() {
        return userId;
    }
    /**
     * @param cityName City name
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    /**
     * @param userId User id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
