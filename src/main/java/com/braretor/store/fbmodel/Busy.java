/*
 * Record pairing a store and branch id with the branch location and a date. The date is typed
 * Object so it can hold whatever TimeHP.timeStamp() returns when set and a number when read back.
 */
package com.braretor.store.fbmodel;

import com.google.firebase.database.Exclude;
import com.braretor.store.utils.TimeHP;

public class Busy {
    public String storeId;
    public String branchId;
    public CmLatLng branchLatLng;
    public Object date;

    public Busy() {
    }

    public Busy(String storeId, String branchId, CmLatLng branchLatLng, Object date) {
        this.storeId = storeId;
        this.branchId = branchId;
        this.branchLatLng = branchLatLng;
        this.date = date;
    }

    public String getStoreId()
    {
        return storeId;
    }

    public void setStoreId(String storeId)
    {
        this.storeId = storeId;
    }

    public String getBranchId()
    {
        return branchId;
    }

    public void setBranchId(String branchId)
    {
        this.branchId = branchId;
    }

    public CmLatLng getBranchLatLng()
    {
        return branchLatLng;
    }

    public void setBranchLatLng(CmLatLng branchLatLng)
    {
        this.branchLatLng = branchLatLng;
    }

    @Exclude
    public long getDate()
    {
        try
        {
            return (long) date;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public void setDate()
    {
        this.date = TimeHP.timeStamp();
    }
}
