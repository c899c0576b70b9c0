package com.braretor.store.fbmodel;

/**
 * One rating of a store under User_Rating: stars as a numeric string, an optional comment and the
 * time it was given in millis.
 */
public class Rating {

    public String stars;
    public String comment;
    public long date;

    public Rating() {
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
