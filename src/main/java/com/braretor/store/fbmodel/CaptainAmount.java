package com.braretor.store.fbmodel;

/**
 * Firestore CaptainAmount/<driverId>: the driver's balance, kept as a string and parsed by the
 * reader.
 */
public class CaptainAmount {

    public String amount;

    public CaptainAmount() {
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
