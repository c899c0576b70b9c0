package com.braretor.store.localmodel;

import com.braretor.store.fbmodel.Rating;

/**
 * A rating paired with the id of the user who gave it (the key it was stored under).
 */
public class LocalRating {

    private String user_id;
    private Rating rating;

    public LocalRating() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }
}
