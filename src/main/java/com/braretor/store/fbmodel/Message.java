package com.braretor.store.fbmodel;

import com.google.firebase.database.Exclude;
import com.braretor.store.utils.TimeHP;

/**
 * Chat message under Order_Chat/<orderId>/<pushKey>. type is "text" or "record"; sender is the
 * uid of the writer. date is an Object so it can hold the server timestamp placeholder on write
 * and the stored millis on read.
 */
public class Message {

    public String message;
    public String sender;
    public String type;
    public Object date;

    public Message() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Excluded from mapping so the raw date field is what gets written and read. A date that is
     * not a number yet (the unresolved placeholder) or is missing gives 0.
     */
    @Exclude
    public long getDate() {
        if (date instanceof Number) return ((Number) date).longValue();
        return 0;
    }

    /**
     * Stamps the message with the server clock at write time.
     */
    public void setDate() {
        this.date = TimeHP.timeStamp();
    }
}
