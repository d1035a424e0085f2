package com.ralsatia.app.fcm;

/**
 * A push message as posted on the event bus by FCMNotificationIntentService, so that open screens
 * can react to it (a paid QR order, for example). All fields are the message's data texts.
 */
public class MessageEvent {

    /**
     * Plain holder: the setters store values as given, with no checks, so any field may be null.
     */
    private String title;
    private String body;
    private String type;
    private String orderId;

    /**
     * @return Id of the order the message is about, or null
     */
    public String getOrderId() {
        return orderId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
