/*
 * A plain data holder that pairs a from value and a to value for each of seven week days, Saturday
 * through Friday, together with an online timestamp and a captain id. Nothing in the class checks
 * or relates these values. Each accessor reads or writes one field directly, and the public fields
 * can also be changed without going through the accessors. Instances are filled either field by
 * field through the setters or all at once through the full constructor.
 */
package com.braretor.store.fbmodel;

import java.util.Date;

public class CaptainUptime {

    /**
     * Fourteen values stored as from/to pairs, one pair per day, with the week starting on
     * Saturday. Nothing enforces that a from value is below its to value, and any value left unset
     * stays 0.0.
     */
    public double satFrom, satTo, sunFrom, sunTo, monFrom, monTo, tueFrom, tueTo, wedFrom, wedTo, thuFrom, thuTo, friFrom, friTo;
    public Date online;

    /**
     * Unlike the day fields, this field is protected, so outside the package and subclasses it can
     * only be reached through getCaptainId and setCaptainId.
     */
    protected String captainId;

    /**
     * Leaves every day value at 0.0, and online and captainId null, until they are set.
     */
    public CaptainUptime() {

    }

    /**
     * Arguments follow the field order, Saturday first and Friday last, with each day given as
     * from then to. All fourteen share one type, so swapping two doubles still compiles and goes
     * unnoticed.
     */
    public CaptainUptime(double satFrom, double satTo, double sunFrom, double sunTo,
                         double monFrom, double monTo, double tueFrom, double tueTo,
                         double wedFrom, double wedTo, double thuFrom, double thuTo,
                         double friFrom, double friTo, Date online, String captainId) {
        this.satFrom = satFrom;
        this.satTo = satTo;
        this.sunFrom = sunFrom;
        this.sunTo = sunTo;
        this.monFrom = monFrom;
        this.monTo = monTo;
        this.tueFrom = tueFrom;
        this.tueTo = tueTo;
        this.wedFrom = wedFrom;
        this.wedTo = wedTo;
        this.thuFrom = thuFrom;
        this.thuTo = thuTo;
        this.friFrom = friFrom;
        this.friTo = friTo;
        this.online = online;
        this.captainId = captainId;
    }

    public double getSatFrom() {
        return satFrom;
    }

    public void setSatFrom(double satFrom) {
        this.satFrom = satFrom;
    }

    public double getSatTo() {
        return satTo;
    }

    public void setSatTo(double satTo) {
        this.satTo = satTo;
    }

    public double getSunFrom() {
        return sunFrom;
    }

    public void setSunFrom(double sunFrom) {
        this.sunFrom = sunFrom;
    }

    public double getSunTo() {
        return sunTo;
    }

    public void setSunTo(double sunTo) {
        this.sunTo = sunTo;
    }

    public double getMonFrom() {
        return monFrom;
    }

    public void setMonFrom(double monFrom) {
        this.monFrom = monFrom;
    }

    public double getMonTo() {
        return monTo;
    }

    public void setMonTo(double monTo) {
        this.monTo = monTo;
    }

    public double getTueFrom() {
        return tueFrom;
    }

    public void setTueFrom(double tueFrom) {
        this.tueFrom = tueFrom;
    }

    public double getTueTo() {
        return tueTo;
    }

    public void setTueTo(double tueTo) {
        this.tueTo = tueTo;
    }

    public double getWedFrom() {
        return wedFrom;
    }

    public void setWedFrom(double wedFrom) {
        this.wedFrom = wedFrom;
    }

    public double getWedTo() {
        return wedTo;
    }

    public void setWedTo(double wedTo) {
        this.wedTo = wedTo;
    }

    public double getThuFrom() {
        return thuFrom;
    }

    public void setThuFrom(double thuFrom) {
        this.thuFrom = thuFrom;
    }

    public double getThuTo() {
        return thuTo;
    }

    public void setThuTo(double thuTo) {
        this.thuTo = thuTo;
    }

    public double getFriFrom() {
        return friFrom;
    }

    public void setFriFrom(double friFrom) {
        this.friFrom = friFrom;
    }

    public double getFriTo() {
        return friTo;
    }

    public void setFriTo(double friTo) {
        this.friTo = friTo;
    }

    /**
     * Returns the stored Date reference itself, so any change a caller makes to it also shows in
     * this object.
     */
    public Date getOnline() {
        return online;
    }

    public void setOnline(Date online) {
        this.online = online;
    }

    public String getCaptainId() {
        return captainId;
    }

    public void setCaptainId(String captainId) {
        this.captainId = captainId;
    }
}
