/*
 * A read-side data holder for an item description in Arabic and English, with discount details and
 * image ids. Apart from setId it has no setters, so values arrive through the public fields.
 */
package com.braretor.store.fbmodel;

import java.util.ArrayList;
import java.util.List;

public class DescriptionData {
    public String ar;
    public String discountId;
    public String discountName;
    public Double discountValue;
    public String en;
    public String id;
    public String imageId;
    public List<String> imageIds = new ArrayList<>();
    public Boolean isPercentage;

    public DescriptionData() {
    }


    public String getAr() {
        return ar;
    }


    public String getEn() {
        return en;
    }

    public String getDiscountId() {
        return discountId;
    }

    public String getDiscountName() {
        return discountName;
    }

    public Double getDiscountValue() {
        return discountValue;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * Never returns null. If imageIds has been set to null, a new empty list is returned but not
     * stored, so anything added to it is lost.
     */
    public List<String> getImageIds() {
        return imageIds == null ? new ArrayList<>() : imageIds;
    }

    public Boolean getIsPercentage() {
        return isPercentage;
    }

    public void setId(String id) {
        this.id = id;
    }
}
