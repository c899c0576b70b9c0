/*
 * Holds one cancellation reason with an id, Arabic and English names and a sort number, and orders
 * reasons by sort number alone.
 */
package com.braretor.store.cancellation_reasons.model;

public class CancellationReasonModel implements Comparable<CancellationReasonModel> {
    private String reasonId;
    private String reasonNameAr;
    private String reasonNameEn;
    /**
     * The only field that compareTo reads.
     */
    private int sortNumber;

    public CancellationReasonModel(String reasonId, String reasonNameAr, String reasonNameEn , int sortNumber) {
        this.reasonId = reasonId;
        this.reasonNameAr = reasonNameAr;
        this.reasonNameEn = reasonNameEn;
        this.sortNumber = sortNumber;
    }

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public String getReasonNameAr() {
        return reasonNameAr;
    }

    public void setReasonNameAr(String reasonNameAr) {
        this.reasonNameAr = reasonNameAr;
    }

    public String getReasonNameEn() {
        return reasonNameEn;
    }

    public void setReasonNameEn(String reasonNameEn) {
        this.reasonNameEn = reasonNameEn;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    @Override
    public int compareTo(CancellationReasonModel other) {
        // Integer.compare avoids the overflow that subtracting the values could cause; for
        // example, 3 against 7 gives a negative result. Two reasons with equal sort numbers
        // compare as 0 even when their names differ, while equals is inherited and still compares
        // identity.
        return Integer.compare(this.sortNumber, other.sortNumber);
    }
}
