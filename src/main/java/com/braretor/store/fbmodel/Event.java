package com.braretor.store.fbmodel;

/**
 * Activity record written to the Firestore Event collection: which restaurant did what (type, an
 * EVENT_ID_* value) with a readable text.
 */
public class Event {

    public String text;
    public String restaurant;
    public String type;

    public Event() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
