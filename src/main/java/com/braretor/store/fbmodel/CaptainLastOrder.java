package com.braretor.store.fbmodel;

import java.util.Date;

/**
 * Firestore CaptainLastOrder/<driverId>: when the driver last took an order.
 */
public class CaptainLastOrder {

    public Date date;

    public CaptainLastOrder() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
