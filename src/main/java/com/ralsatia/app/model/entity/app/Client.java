package com.ralsatia.app.model.entity.app;

import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Client is the account profile. Fields marked SerializedName carry an explicit serialized name, and the name
 * differs in case from the field, so renaming a field does not change what is exchanged.
 */
public class Client extends Entity {

    //region Constructor Vars
    private Date Created;
    private String Email;
    /**
     * The password is kept as plain text in this object; toString leaves it out.
     */
    private String Password;
    private String Login;
    private String Address;
    private Long Departament;
    private Long City;
    private String NIT;
    private String Name;
    private String InvoiceName;
    private String DocumentNumber;
    private String Telephone;
    private String CellPhone;
    private String ApnGcm;
    private String Version;
    @SerializedName("GoogleId")
    private String GoogleID;
    @SerializedName("FacebookId")
    private String FacebookID;
    private Boolean Active;
    private List<ClientTypes> ClientTypes;
    private String Whatsapp;
    private String Topic;
    private String Reference;
    /**
     * This defaults to false, but setPasswordChanged accepts null, so getPasswordChanged can
     * return null.
     */
    private Boolean PasswordChanged = false;
    @SerializedName("Latitude")
    private Double latitude;
    @SerializedName("Longitude")
    private Double longitude;
    @SerializedName("Complement")
    private String complement;
    @SerializedName("DocumentTypeId")
    private Long documentTypeId;
    /**
     * The three token fields also carry Expose, on top of their SerializedName names.
     */
    @SerializedName("Token")
    @Expose
    private String token;
    @SerializedName("TokenJwt")
    @Expose
    private String tokenJwt;
    @SerializedName("TokenJwtExpiration")
    @Nullable
    @Expose
    private Date tokenJwtExpiration;
    //endregion

    //region Getter-Setter
    /**
     * @return Active
     */
    public Boolean getActive() {
        return Active;
    }
    /**
     * @return Address
     */
    public String getAddress() {
        return Address;
    }
    /**
     * @return ApnGcm
     */
    public String getApnGcm() {
        return ApnGcm;
    }
    /**
     * @return CellPhone
     */
    public String getCellPhone() {
        return CellPhone;
    }
    /**
     * @return City
     */
    public Long getCity() {
        return City;
    }
    /**
     * @return ClientTypes
     */
    public List<ClientTypes> getClientTypes() { return ClientTypes; }
    /**
     * @return Complement
     */
    public String getComplement() {
        return complement;
    }
    /**
     * @return Created
     */
    public Date getCreated() {
        return Created;
    }
    /**
     * @return Departament
     */
    public Long getDepartament() {
        return Departament;
    }
    /**
     * @return DocumentNumber
     */
    public String getDocumentNumber() {
        return DocumentNumber;
    }
    /**
     * @return DocumentTypeId
     */
    public Long getDocumentTypeId() {
        return documentTypeId;
    }
    /**
     * @return Email
     */
    public String getEmail() {
        return Email;
    }
    /**
     * @return FacebookID
     */
    public String getFacebookID() {
        return FacebookID;
    }
    /**
     * @return GoogleID

     */
    public String getGoogleID() {
        return GoogleID;
    }
    /**
     * @return InvoiceName
     */
    public String getInvoiceName() {
        return InvoiceName;
    }
    /**
     * @return Latitude
     */
    public Double getLatitude() {
        return latitude;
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
        return longitude;
    }
    /**
     * @return NIT
     */
    public String getNIT() {
        return NIT;
    }
    /**
     * @return Name
     */
    public String getName() {
        return Name;
    }
    /**
     * @return Password
     */
    public String getPassword() {
        return Password;
    }
    /**
     * @return PasswordChanged
     */
    public Boolean getPasswordChanged() {
        return PasswordChanged;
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
    public String getTelephone() {
        return Telephone;
    }
    /**
     * @return Token
     */
    public String getToken() { return token; }
    /**
     * @return TokenJwt
     */
    public String getTokenJwt() {
        return tokenJwt;
    }
    /**
     * @return TokenJwtExpiration
     */
    public Date getTokenJwtExpiration() {
        return tokenJwtExpiration;
    }
    /**
     * @return Topic
     */
    public String getTopic() {
        return Topic;
    }
    /**
     * @return Version
     */
    public String getVersion() { return Version; }
    /**
     * @return Whatsapp
     */
    public String getWhatsapp() { return Whatsapp; }
    /**
     * @param active Active
     */
    public void setActive(Boolean active) {
        Active = active;
    }
    /**
     * @param address Address
     */
    public void setAddress(String address) {
        Address = address;
    }
    /**
     * @param apnGcm ApnGcm
     */
    public void setApnGcm(String apnGcm) {
        ApnGcm = apnGcm;
    }
    /**
     * @param cellPhone CellPhone
     */
    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }
    /**
     * @param city City
     */
    public void setCity(Long city) {
        City = city;
    }
    /**
     * @param clientTypes ClientTypes
     */
    public void setClientTypes(List<ClientTypes> clientTypes) {
        ClientTypes = clientTypes;
    }
    /**
     * @param complement Complement
     */
    public void setComplement(String complement) {
        this.complement = complement;
    }
    /**
     * @param created Created
     */
    public void setCreated(Date created) {
        Created = created;
    }
    /**
     * @param departament Department
     */
    public void setDepartament(Long departament) {
        Departament = departament;
    }
    /**
     * @param documentNumber DocumentNumber
     */
    public void setDocumentNumber(String documentNumber) {
        DocumentNumber = documentNumber;
    }
    /**
     * @param documentTypeId DocumentTypeId
     */
    public void setDocumentTypeId(Long documentTypeId) {
        this.documentTypeId = documentTypeId;
    }
    /**
     * @param email Email
     */
    public void setEmail(String email) {
        Email = email;
    }
    /**
     * @param facebookID FacebookID
     */
    public void setFacebookID(String facebookID) {
        FacebookID = facebookID;
    }
    /**
     * @param googleID GoogleID
     */
    public void setGoogleID(String googleID) {
        GoogleID = googleID;
    }
    /**
     * @param invoiceName InvoiceName
     */
    public void setInvoiceName(String invoiceName) {
        InvoiceName = invoiceName;
    }
    /**
     * @param latitude Latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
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
        this.longitude = longitude;
    }
    /**
     * @param NIT NIT
     */
    public void setNIT(String NIT) {
        this.NIT = NIT;
    }
    /**
     * @param name Name
     */
    public void setName(String name) {
        Name = name;
    }
    /**
     * @param password Password
     */
    public void setPassword(String password) {
        Password = password;
    }
    /**
     * @param passwordChanged PasswordChanged
     */
    public void setPasswordChanged(Boolean passwordChanged) {
        PasswordChanged = passwordChanged;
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
    public void setTelephone(String telephone) {
        Telephone = telephone;
    }
    /**
     * @param token Token
     */
    public void setToken(String token) {
        this.token = token;
    }
    /**
     * @param tokenJwt TokenJwt
     */
    public void setTokenJwt(String tokenJwt) {
        this.tokenJwt = tokenJwt;
    }
    /**
     * @param tokenJwtExpiration TokenJwtExpiration
     */
    public void setTokenJwtExpiration(Date tokenJwtExpiration) {
        this.tokenJwtExpiration = tokenJwtExpiration;
    }
    /**
     * @param topic Topic
     */
    public void setTopic(String topic) {
        Topic = topic;
    }
    /**
     * @param version Version
     */
    public void setVersion(String version) {
        Version = version;
    }
    /**
     * @param whatsapp Whatsapp
     */
    public void setWhatsapp(String whatsapp) {
        Whatsapp = whatsapp;
    }
    //endregion

    //region Implementation
    @Override
    public String toString() {
        // The password and the contact details (e-mail and login, address, phones, WhatsApp) are
        // left out, so the text can be logged. The tokens, coordinates, ClientTypes, Topic,
        // Reference and PasswordChanged are left out too.
        return "Client{" +
                "ApnGcm='" + ApnGcm + '\'' +
                ", Active=" + Active +
                ", Created=" + Created +
                ", Department=" + Departament +
                ", City=" + City +
                ", NIT='" + NIT + '\'' +
                ", Name='" + Name + '\'' +
                ", InvoiceName='" + InvoiceName + '\'' +
                ", DocumentNumber='" + DocumentNumber + '\'' +
                ", Version='" + Version + '\'' +
                ", GoogleID='" + GoogleID + '\'' +
                ", FacebookID='" + FacebookID + '\'' +
                ", complement='" + complement + '\'' +
                ", documentTypeId='" + documentTypeId + '\'' +
                '}';
    }
    //endregion


}
