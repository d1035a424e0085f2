package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.annotation.Nullable;

import java.util.Date;

/**
 * Address is a delivery address tied to a login. It holds contact numbers, coordinates and
 * optional delivery details.
 */
public class Address extends Entity {

    //region Constructor Vars
    private String Login;
    /**
     * Phone numbers are stored as Long, so leading zeros and any non-digit characters cannot be
     * kept.
     */
    private Long Cellphone;
    private Long Telephone;
    private String Description;
    private String Reference;
    /**
     * The field defaults to false, but it is a boxed Boolean, so isMainAddress would throw if it
     * were ever set to null through reflection or deserialization.
     */
    private Boolean IsMainAddress = false;
    private Double Latitude;
    private Double Longitude;
    @Nullable
    private Date DeliveryDate;
    @Nullable
    private String Note;
    @Nullable
    private Double Cost;
    //endregion

    //region Getter-Setter
    /**
     * @return CelPhone
     */
    public Long getCellphone() {
        return Cellphone;
    }
    /**
     * @return Cost
     */
    public Double getCost() {
        return Cost;
    }
    /**
     * @return DeliveryDate
     */
    public Date getDeliveryDate() {
        return DeliveryDate;
    }
    /**
     * @return Description
     */
    public String getDescription() {
        return Description;
    }
    /**
     * @return Latitude
     */
    public Double getLatitude() {
        return Latitude;
    }
    /**
     * @return Login
     */
    public String getLogin() {
        return Login;
    }
    /**
     * @return Longitude
     */
    public Double getLongitude() {
        return Longitude;
    }
    /**
     * @return Note
     */
    public String getNote() {
        return Note;
    }
    /**
     * @return Reference
     */
    public String getReference() {
        return Reference;
    }
    /**
     * @return Telephone
     */
    public Long getTelephone() {
        return Telephone;
    }
    /**
     * @return IsMainAddress
     */
    public boolean isMainAddress() {
        // This auto-unboxes the field into a primitive boolean.
        return IsMainAddress;
    }
    /**
     * @param cellphone CelPhone
     */
    public void setCellphone(Long cellphone) {
        Cellphone = cellphone;
    }
    /**
     * @param cost Cost
     */
    public void setCost(Double cost) {
        Cost = cost;
    }
    /**
     * @param deliveryDate DeliveryDate
     */
    public void setDeliveryDate(Date deliveryDate) {
        DeliveryDate = deliveryDate;
    }
    /**
     * @param description Description
     */
    public void setDescription(String description) {
        Description = description;
    }
    /**
     * @param latitude Latitude
     */
    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }
    /**
     * @param login Login
     */
    public void setLogin(String login) {
        Login = login;
    }
    /**
     * @param longitude Longitude
     */
    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }
    /**
     * @param mainAddress MainAddress
     */
    public void setMainAddress(boolean mainAddress) {
        IsMainAddress = mainAddress;
    }
    /**
     * @param note Note
     */
    public void setNote(String note) {
        Note = note;
    }
    /**
     * @param reference Reference
     */
    public void setReference(String reference) {
        Reference = reference;
    }
    /**
     * @param telephone Telephone
     */
    public void setTelephone(Long telephone) {
        Telephone = telephone;
    }
    //endregion
}
