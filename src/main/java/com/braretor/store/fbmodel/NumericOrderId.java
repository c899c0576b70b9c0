/*
 * Wraps a single server order id string. It offers an empty constructor, a setter, and a
 * constructor that takes the id.
 */
package com.braretor.store.fbmodel;

public class NumericOrderId {
     public String serverOrderId;

    public NumericOrderId(){

    }

    public NumericOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }
}
