/*
 * Holds one sales order as mutable state: header data such as dates, state and type codes,
 * delivery and billing text, a total and a credit flag, plus two lists of OrderDetail lines and
 * PaymentType entries. Callers fill it through setters and read it back through getters. The class
 * computes nothing, so Total, the dates and the lists stay exactly as set. Four fields also carry
 * @Ignore and @Nullable, which sets them apart from the rest.
 */
package com.ralsatia.app.model.entity.sale;

import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.annotation.Ignore;
import com.ralsatia.app.model.entity.annotation.Nullable;
import com.ralsatia.app.model.entity.base.PaymentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order extends Entity {

    private Long Code;
    private Long CreateUserId;
    /**
     * The four timestamps are separate java.util.Date fields; nothing here orders CreateDate,
     * ProcessedDate, DeliveryDate and DateDelivered or fills one from another.
     */
    private Date CreateDate;
    private Date ProcessedDate;
    private Date DeliveryDate;
    private Date DateDelivered;
    private Long StateIdc;
    private String DeliveryType;
    private String DeliveryAddress;
    private Long TypeIdc;
    private Long DocumentTypeId;
    private String DocumentTypeName;
    private String Telephone;
    /**
     * Stored as given; it is not summed from CollectionDetailOrder or CollectionPaymentTypes, so
     * changing the lines does not update it.
     */
    private Double Total;
    private Long CreateTypeIdc;
    private Long UserType;
    /**
     * UserId is a String while CreateUserId is a Long; the two are separate fields and neither is
     * derived from the other.
     */
    private String UserId;
    private String Complement;
    private String NIT;
    private String NITName;
    private String Office;
    private String Observation;
    private Boolean Credit;
    private String KiphuIdTransaction;

    @Ignore
    @Nullable
    private Long IdOrderServer;

    @Ignore
    @Nullable
    private String IdTransactionServer;

    /**
     * Kept as a String, not a Date like DateDelivered, so no parsing happens here; it holds
     * whatever text the caller set.
     */
    @Ignore
    @Nullable
    private String deliveredDateFromServer;

    @Ignore
    @Nullable
    private String Email;

    /**
     * Both lists start empty, so their getters return non-null lists until a setter stores null.
     */
    private List<OrderDetail> CollectionDetailOrder = new ArrayList<>();
    private List<PaymentType> CollectionPaymentTypes = new ArrayList<>();

    public Long getCode() {
        return Code;
    }

    /**
     * Returns the live list, not a copy: adding a detail through it changes this order directly.
     */
    public List<OrderDetail> getCollectionDetailOrder() {
        return CollectionDetailOrder;
    }

    public List<PaymentType> getCollectionPaymentTypes() {
        return CollectionPaymentTypes;
    }

    public String getComplement() {
        return Complement;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public Long getCreateTypeIdc() {
        return CreateTypeIdc;
    }

    public Long getCreateUserId() {
        return CreateUserId;
    }

    public Boolean getCredit() {
        return Credit;
    }

    public Date getDateDelivered() {
        return DateDelivered;
    }

    public String getDeliveredDateFromServer() {
        return deliveredDateFromServer;
    }

    public String getDeliveryAddress() {
        return DeliveryAddress;
    }

    public Date getDeliveryDate() {
        return DeliveryDate;
    }

    public String getDeliveryType() {
        return DeliveryType;
    }

    public Long getDocumentTypeId() {
        return DocumentTypeId;
    }

    public String getDocumentTypeName() {
        return DocumentTypeName;
    }

    public String getEmail() {
        return Email;
    }

    public Long getIdOrderServer() {
        return IdOrderServer;
    }

    public String getIdTransactionServer() {
        return IdTransactionServer;
    }

    public String getKiphuIdTransaction() {
        return KiphuIdTransaction;
    }

    public String getNIT() {
        return NIT;
    }

    public String getNITName() {
        return NITName;
    }

    public String getObservation() {
        return Observation;
    }

    public String getOffice() {
        return Office;
    }

    public Date getProcessedDate() {
        return ProcessedDate;
    }

    public Long getStateIdc() {
        return StateIdc;
    }

    public String getTelephone() {
        return Telephone;
    }

    public Double getTotal() {
        return Total;
    }

    public Long getTypeIdc() {
        return TypeIdc;
    }

    public String getUserId() {
        return UserId;
    }

    public Long getUserType() {
        return UserType;
    }

    public void setCode(Long code) {
        Code = code;
    }

    /**
     * Replaces the list reference and keeps the caller's list as is, so later edits to it show up
     * in this order; passing null makes the getter return null.
     */
    public void setCollectionDetailOrder(List<OrderDetail> collectionDetailOrder) {
        CollectionDetailOrder = collectionDetailOrder;
    }

    public void setCollectionPaymentTypes(List<PaymentType> collectionPaymentTypes) {
        CollectionPaymentTypes = collectionPaymentTypes;
    }

    public void setComplement(String complement) {
        Complement = complement;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public void setCreateTypeIdc(Long createTypeIdc) {
        CreateTypeIdc = createTypeIdc;
    }

    public void setCreateUserId(Long createUserId) {
        CreateUserId = createUserId;
    }

    public void setCredit(Boolean credit) {
        Credit = credit;
    }

    public void setDateDelivered(Date dateDelivered) {
        DateDelivered = dateDelivered;
    }

    /**
     * this. is needed because the parameter has the field's exact name; without it the value would
     * be assigned to the parameter and the field would stay unchanged.
     */
    public void setDeliveredDateFromServer(String deliveredDateFromServer) {
        this.deliveredDateFromServer = deliveredDateFromServer;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        DeliveryAddress = deliveryAddress;
    }

    public void setDeliveryDate(Date deliveryDate) {
        DeliveryDate = deliveryDate;
    }

    public void setDeliveryType(String deliveryType) {
        DeliveryType = deliveryType;
    }

    public void setDocumentTypeId(Long documentTypeId) {
        DocumentTypeId = documentTypeId;
    }

    public void setDocumentTypeName(String documentTypeName) {
        DocumentTypeName = documentTypeName;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setIdOrderServer(Long idOrderServer) {
        IdOrderServer = idOrderServer;
    }

    public void setIdTransactionServer(String idTransactionServer) {
        IdTransactionServer = idTransactionServer;
    }

    public void setKiphuIdTransaction(String kiphuIdTransaction) {
        KiphuIdTransaction = kiphuIdTransaction;
    }

    /**
     * Same shadowing as setDeliveredDateFromServer: this. selects the field, here and in
     * setNITName.
     */
    public void setNIT(String NIT) {
        this.NIT = NIT;
    }

    public void setNITName(String NITName) {
        this.NITName = NITName;
    }

    public void setObservation(String observation) {
        Observation = observation;
    }

    public void setOffice(String office) {
        Office = office;
    }

    public void setProcessedDate(Date processedDate) {
        ProcessedDate = processedDate;
    }

    /**
     * Stores the code as given; no check limits it to known values.
     */
    public void setStateIdc(Long stateIdc) {
        StateIdc = stateIdc;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public void setTypeIdc(Long typeIdc) {
        TypeIdc = typeIdc;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserType(Long userType) {
        UserType = userType;
    }
}
