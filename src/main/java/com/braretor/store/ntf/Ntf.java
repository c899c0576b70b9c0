package com.braretor.store.ntf;

import java.util.Map;

/**
 * A push request written to the Firestore Notification collection; whoever processes that
 * collection sends it. Field names are the property names below. senderType is "store" and
 * senderId the uid of the writing store.
 */
public class Ntf {

    /**
     * Notification types; name() is the value sent.
     */
    public enum ST_Type {
        new_order,
        new_message,
        yala_customer_busy,
        yala_customer_call_ended,
        yala_customer_another_driver_hired
    }

    /**
     * Flags in a received push's data; the value "true" asks the app to act.
     */
    public enum ST_Key {
        force_log_out,
        reload_user_data,
        launch_home
    }

    public String title;
    public String body;
    public String tokenToSendTo;
    public String area;
    public String channelName;
    public String channelID;
    public String receiverType;
    public String senderType;
    public String senderId;
    public Map<String, Object> customData;

    public Ntf() {
    }

    public Ntf(String title, String body, String tokenToSendTo, String area, String channelName,
               String channelID, String receiverType, String senderType, String senderId,
               Map<String, Object> customData) {
        this.title = title;
        this.body = body;
        this.tokenToSendTo = tokenToSendTo;
        this.area = area;
        this.channelName = channelName;
        this.channelID = channelID;
        this.receiverType = receiverType;
        this.senderType = senderType;
        this.senderId = senderId;
        this.customData = customData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTokenToSendTo() {
        return tokenToSendTo;
    }

    public void setTokenToSendTo(String tokenToSendTo) {
        this.tokenToSendTo = tokenToSendTo;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }
}
