package com.braretor.store.fbmodel;

/**
 * CompanyRatio node: the company's share of a delivery, as a string.
 */
public class CompanyRatio {

    public String ratio;

    public CompanyRatio() {
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
