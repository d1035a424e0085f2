package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import f7.c_2;

/**
 * UserGuest holds a guest user id, kept as a String, and a city name. They are serialized as
 * "UserId" and "CityName".
 */
public class UserGuest extends Entity {

    //region Constructor Vars
    @c_2("UserId")
    String userId;
    @c_2("CityName")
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
