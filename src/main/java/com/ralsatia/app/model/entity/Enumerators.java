/*
 * Shared numeric codes, grouped into nested static classes by domain: status, client type,
 * delivery, gift card, payment, login provider, document type, notification, QR status and
 * response status. They are bare literals with no checks, so each must match the value it is
 * compared against. The same number recurs across groups, for example 1 is both Status.Pending and
 * PaymentsType.credit, so a constant has meaning only within its own group.
 */
package com.ralsatia.app.model.entity;

import java.io.Serializable;

public class Enumerators implements Serializable {

    public static final Long createTypeIdc = 54L;
    public static final Long TypeIdc = 52L;
    public static final Long ProductLineIdc = 5L;
    public static final Long PriceListId = 3L;

    /**
     * Codes are not contiguous: Success is 0, Pending 1 and Cancel 9.
     */
    public static final class Status
    {
        public static final Long Cancel = 9L;
        public static final Long Success = 0L;
        public static final Long Pending = 1L;
    }

    public static final class ClientType
    {
        public static final Long normal = 3L;
        public static final Long institutional = 1L;
        public static final Long pdv = 2L;
        public static final Long employee = 4L;
    }

    public static final class DeliveryType
    {
        public static final Long ScheduledDelivery = 1L;
        public static final Long OfficeDelivery = 3L;
        public static final Long Delivery = 2L;
    }

    public static final class GiftCardType
    {
        public static final Long simple = 1L;
        public static final Long rechargeable = 2L;
    }

    public static final class PaymentsType
    {
        public static final Long credit = 1L;
        public static final Long cash = 2L;
        public static final Long giftCard = 3L;
        public static final Long creditCard = 4L;
        public static final Long qrRalsatia = 5L;
    }

    public static final class ProviderType
    {
        public static final Long basic = 1L;
        public static final Long facebook = 2L;
        public static final Long google = 3L;
    }

    /**
     * This group and the two after it hold primitive long, and StatusResponse holds int, unlike
     * the boxed Long groups above.
     */
    public static final class DocumentType
    {
        public static final long ci = 522;
        public static final long nit = 526;
    }

    public static final class NotificationType
    {
        public static final long payment = 1;
        public static final long backup = 2;
        public static final long update = 3;
        public static final long none = 4;
    }

    /**
     * Codes start at 1, so a zero or unset long matches none of them.
     */
    public static final class QRStatusResponse
    {
        public static final long NotExist = 1;
        public static final long PaidOut = 2;
        public static final long Expired = 3;
        public static final long Pending = 4;
    }

    /**
     * Plain int values, so they can serve as switch case labels.
     */
    public static final class StatusResponse
    {
        public static final int ok = 200;
        public static final int unauthorized = 401;
        public static final int forceUpdatePassword = 103;
        public static final int updatePassword = 203;
        public static final int internalservererror = 500;
    }
}
