/*
 * Pairs two price values, standard and kilo, both kept as strings, so any numeric parsing, and its
 * failures, belong to the code that reads them.
 */
package com.braretor.store.fbmodel;

public class DrivingPrice {
    public String standard;
    public String kilo;

    public DrivingPrice() {

    }

    public DrivingPrice(String standard, String kilo) {
        this.standard = standard;
        this.kilo = kilo;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getKilo() {
        return kilo;
    }

    public void setKilo(String kilo) {
        this.kilo = kilo;
    }
}
