/*
 * Holds one timestamp, set through the constructor or from TimeHP.timeStamp(), and reads it back
 * as a long.
 */
package com.braretor.store.fbmodel;

import com.google.firebase.database.Exclude;
import com.braretor.store.utils.TimeHP;

public class ServerTime {

    public Object date;

    public ServerTime() {
    }

    public ServerTime(Object date) {
        this.date = date;
    }

    /**
     * Returns 0 when date is null or not a Long, because the cast then throws.
     */
    @Exclude
    public long getDate() {
        try {
            return (long) date;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setDate() {
        date = TimeHP.timeStamp();
    }
}
