package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import com.google.gson.annotations.SerializedName;

/**
 * Place is a city with its department. The Java names differ from the serialized ones, for example
 * city is sent as "NameCity" and idDepartment as "IdDep".
 */
public class Place extends Entity {

    //region Constructor Vars
    @SerializedName("NameCity")
    private String city;
    @SerializedName("NameDep")
    private String department;
    @SerializedName("IdCity")
    private Long idCity;
    @SerializedName("IdDep")
    private Long idDepartment;
    //endregion

    //region Getter-Setter
    /**
     * @return City
     */
    public String getCity() {
        return city;
    }
    /**
     * @return Department
     */
    public String getDepartment() {
        return department;
    }
    /**
     * @return IdCity
     */
    public Long getIdCity() {
        return idCity;
    }
    /**
     * @return IdDepartment
     */
    public Long getIdDepartment() {
        return idDepartment;
    }
    /**
     * @param city City
     */
    public void setCity(String city) {
        this.city = city;
    }
    /**
     * @param department Department
     */
    public void setDepartment(String department) {
        this.department = department;
    }
    /**
     * @param idCity IdCity
     */
    public void setIdCity(Long idCity) {
        this.idCity = idCity;
    }
    /**
     * @param idDepartment IdDepartment
     */
    public void setIdDepartment(Long idDepartment) {
        this.idDepartment = idDepartment;
    }
    //endregion

}
