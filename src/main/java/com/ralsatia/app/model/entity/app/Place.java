package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;

import f7.c_2;

/**
 * Place is a city with its department. The Java names differ from the serialized ones, for example
 * city is sent as "NameCity" and idDepartment as "IdDep".
 */
public class Place extends Entity {

    //region Constructor Vars
    @c_2("NameCity")
    private String city;
    @c_2("NameDep")
    private String department;
    @c_2("IdCity")
    private Long idCity;
    @c_2("IdDep")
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
