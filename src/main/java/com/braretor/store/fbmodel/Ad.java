package com.braretor.store.fbmodel;

import java.util.Date;

/**
 * Firestore Ad document: a text with an optional phone to call, aimed at a user type ("store")
 * and an area id ("all" for every area).
 */
public class Ad {

    /**
     * Stored field names used in queries; name() is the key.
     */
    public enum Key {
        userType,
        areaId,
        date
    }

    public String text;
    public String phone;
    public Date date;
    public String userType;
    public String areaId;

    public Ad() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
