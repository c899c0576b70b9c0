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
    /**
     * One of ST_Type's names.
     */
    public String type;
    public String area;
    /**
     * "driver" with receiverId set, or "topic" with topic set.
     */
    public String receiverType;
    public String receiverId;
    public String topic;
    public String senderType;
    public String senderId;
    public Map<String, Object> customData;

    public Ntf() {
    }

    public Ntf(String title, String body, String type, String area, String receiverType,
               String receiverId, String topic, String senderType, String senderId,
               Map<String, Object> customData) {
        this.title = title;
        this.body = body;
        this.type = type;
        this.area = area;
        this.receiverType = receiverType;
        this.receiverId = receiverId;
        this.topic = topic;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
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
