/*
 * Branch record with public fields and bean accessors, plus a nested Database helper that answers
 * one question asynchronously. isThisBranchCredit reads the defaultTariff child under
 * BranchTariff/storeId/branchId once and reports whether that number is above zero. A missing
 * value counts as not credit, and onFailure is reserved for a failed read.
 */
package com.braretor.store.fbmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.global.Mtd;

import java.util.List;

public class Branch
{
    public String id;
    public String name;
    public String address;
    public String area;
    public boolean fav;
    public CmLatLng latLng;
    public Kitchen kitchen;
    public boolean tinyOrder;

    public Branch()
    {
    }

    /**
     * Argument order puts latLng before fav and kitchen before tinyOrder, unlike the field order,
     * so positional callers must follow this signature.
     */
    public Branch(String id, String name, String address, String area, CmLatLng latLng, boolean fav, Kitchen kitchen, boolean tinyOrder)
    {
        this.tinyOrder = tinyOrder;

        this.id = id;
        this.name = name;
        this.address = address;
        this.area = area;
        this.latLng = latLng;
        this.fav = fav;
        this.kitchen = kitchen;
    }

    public boolean isTinyOrder() {
        return tinyOrder;
    }

    public void setTinyOrder(boolean tinyOrder) {
        this.tinyOrder = tinyOrder;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public CmLatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(CmLatLng latLng) {
        this.latLng = latLng;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public Kitchen getKitchen()
    {
        return kitchen;
    }

    public void setKitchen(Kitchen kitchen)
    {
        this.kitchen = kitchen;
    }

    public interface Listener
    {
        void onListener(List<Branch> branches);
    }

    public static class Database
    {
        /**
         * The result arrives later through the Task completion listener, which runs on the main
         * thread because no executor is given; nothing is returned directly.
         */
        public static void isThisBranchCredit(String storeId, String branchId, IsThisBranchCreditListener listener)
        {
            Mtd.db().child("BranchTariff").child(storeId).child(branchId).child(BranchTariffs.defaultTariff_KEY)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<DataSnapshot> task)
                        {
                            if (task.isSuccessful())
                            {
                                String tariff;
                                // A missing or unusable snapshot gives a null tariff, which is
                                // reported as not credit rather than as a failure.
                                if (Mtd.isThisDsOk(task.getResult()))
                                {
                                    // A number stored in the database comes back boxed, so
                                    // toString gives, for example, "0.5" for 0.5.
                                    tariff = task.getResult().getValue().toString();
                                }
                                else
                                {
                                    tariff = null;
                                }
                                // Worked cases: "0.5" gives true; "0", "-0.35", null or empty give
                                // false. A non-numeric string makes parseDouble throw inside the
                                // callback, and then neither listener method is called.
                                boolean isThisBranchCredit = !TextUtils.isEmpty(tariff) && Double.parseDouble(tariff) > 0;
                                listener.onListener(isThisBranchCredit);
                            }
                            else
                            {
                                listener.onFailure();
                            }
                        }
                    });
        }
    }

    /**
     * onListener carries the positive-tariff result; onFailure is called only when the database
     * read itself fails.
     */
    public interface IsThisBranchCreditListener
    {
        void onListener(boolean isThisBranchCredit);
        void onFailure();
    }
}
