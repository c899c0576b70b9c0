/*
 * Holds a branch's pricing settings read from BranchTariff/storeId/branchId: a default tariff
 * string, per-area tariffs keyed by area id, and four required-field flags. Both constructors
 * start the flags at false except isRequiredRegion, which starts at true, and the snapshot
 * constructor overwrites only the flags whose child exists. getBranchTariffs checks its ids,
 * fetches the node once, and passes null to onResult when the node is unusable, keeping onFailure
 * for empty ids or a failed read.
 */
package com.braretor.store.fbmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.List;

public class BranchTariffs
{
    public static final String defaultTariff_KEY = "defaultTariff";
    public static final String areasTariff_KEY = "areasTariff";
    public static final String requiredCustomerName_KEY = "requiredCustomerName";
    public static final String requiredBillImage_KEY = "requiredBillImage";
    public static final String requiredBillNumber_KEY = "requiredBillNumber";
    public static final String requiredRegion_KEY = "requiredRegion";

    /**
     * The "-0.35" default survives only through the no-argument constructor; the snapshot
     * constructor always replaces it, with null when the defaultTariff child is absent.
     */
    public String defaultTariff = "-0.35";
    public List<AreaTariff> areasTariff = new ArrayList<>();
    public boolean isRequiredCustomerName;
    public boolean isRequiredBillImage;
    public boolean isRequiredBillNumber;
    public boolean isRequiredRegion;

    public BranchTariffs()
    {
        this.isRequiredCustomerName = false;
        this.isRequiredBillImage = false;
        this.isRequiredBillNumber = false;
        this.isRequiredRegion = true;
    }

    public BranchTariffs(DataSnapshot ds)
    {
        this.isRequiredCustomerName = false;
        this.isRequiredBillImage = false;
        this.isRequiredBillNumber = false;
        this.isRequiredRegion = true;

        if (ds.hasChild(areasTariff_KEY))
        {
            for (DataSnapshot zds : ds.child(areasTariff_KEY).getChildren())
            {
                // Children that fail the isThisDsOk check are skipped and add no AreaTariff.
                if (Mtd.isThisDsOk(zds))
                {
                    AreaTariff areaTariff = new AreaTariff();
                    // Only the id and tariff are filled here; areaName stays null.
                    areaTariff.areaID = zds.getKey();
                    areaTariff.tariff = zds.getValue(String.class);

                    areasTariff.add(areaTariff);
                }
            }
        }

        this.defaultTariff = ds.child(defaultTariff_KEY).getValue(String.class);

        if (ds.hasChild(requiredCustomerName_KEY))
        {
            this.isRequiredCustomerName = ds.child(requiredCustomerName_KEY).getValue(Boolean.class);
        }

        if (ds.hasChild(requiredBillImage_KEY))
        {
            this.isRequiredBillImage = ds.child(requiredBillImage_KEY).getValue(Boolean.class);
        }

        if (ds.hasChild(requiredBillNumber_KEY))
        {
            this.isRequiredBillNumber = ds.child(requiredBillNumber_KEY).getValue(Boolean.class);
        }

        // Because isRequiredRegion starts at true, a branch must store false explicitly to turn it
        // off.
        if (ds.hasChild(requiredRegion_KEY))
        {
            this.isRequiredRegion = ds.child(requiredRegion_KEY).getValue(Boolean.class);
        }
    }

    public interface Listener
    {
        void onResult(BranchTariffs branchTariffs);
        void onFailure();
    }

    public static class Database
    {
        public static void getBranchTariffs(String storeId, String branchId, Listener listener)
        {
            // Null or empty ids fail at once, before any database call, so onFailure runs on the
            // caller's thread before this method returns.
            if (TextUtils.isEmpty(storeId) || TextUtils.isEmpty(branchId))
            {
                listener.onFailure();
                return;
            }

            DatabaseReference branchTariffRef = Mtd.db().child("BranchTariff").child(storeId).child(branchId);

            branchTariffRef.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DataSnapshot> task)
                {
                    if (task.isSuccessful())
                    {
                        // Stays null when the snapshot is unusable, so onResult can receive null
                        // and callers must check it.
                        BranchTariffs branchTariffs = null;
                        if (Mtd.isThisDsOk(task.getResult()))
                        {
                            branchTariffs = new BranchTariffs(task.getResult());
                        }
                        listener.onResult(branchTariffs);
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
     * tariff keeps the raw stored string; nothing in this class parses it.
     */
    public static class AreaTariff
    {
        public String areaID;
        public String areaName;
        public String tariff;

        public AreaTariff()
        {

        }
    }
}
