/*
 * Holds one date as an Object, given as a long or set from TimeHP.timeStamp(), and reads it back
 * as a long.
 */
package com.braretor.store.fbmodel;

import com.google.firebase.database.Exclude;
import com.braretor.store.utils.TimeHP;

public class StoreTrackDelivery {
    public Object date;

    public StoreTrackDelivery() {
        // Empty
    }

    public StoreTrackDelivery(long date){
        this.date=date;
    }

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
