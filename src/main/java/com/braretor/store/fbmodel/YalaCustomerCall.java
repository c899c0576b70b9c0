/*
 * Holds one date value typed as Object, which setDate fills from TimeHP.timeStamp().
 */
package com.braretor.store.fbmodel;

import com.google.firebase.database.Exclude;
import com.braretor.store.utils.TimeHP;

public class YalaCustomerCall {
    public YalaCustomerCall(){

    }
    public YalaCustomerCall(Object date){
        this.date = date;
    }
    public Object date;

    @Exclude
    public long getDate() {
        // Unboxing needs a Long; null or any other type throws and is caught, giving 0.
        try {
            return (long) date;
        }catch (Exception ignored){
            return 0;
        }
    }

    public void setDate() {
        this.date = TimeHP.timeStamp();
    }
}
