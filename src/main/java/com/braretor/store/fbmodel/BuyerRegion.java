/*
 * Region record with a nested Database helper that loads regions from Firebase.buyer_region_REF.
 * getAll fetches every child once, sets each region's id from its key, and delivers either a list
 * or, through FullListener, an id map, that list and a matching list of names. getSingle fetches
 * one child by id. Both report a failed read as an empty result rather than through a separate
 * failure path, and call back only after the read completes.
 */
package com.braretor.store.fbmodel;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyerRegion
{
    /**
     * Constant names match the areaId and areaName fields.
     */
    public enum KEY
    {
        areaId,
        areaName,
    }

    public String name;
    public String id;
    public String areaId;
    public String areaName;

    public BuyerRegion()
    {

    }

    /**
     * Argument order is name before id, the reverse of the getters' usual pairing, so positional
     * callers must follow this signature.
     */
    public BuyerRegion(String name, String id, String areaId, String areaName)
    {
        this.name = name;
        this.id = id;
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public String getAreaId()
    {
        return areaId;
    }

    public void setAreaId(String areaId)
    {
        this.areaId = areaId;
    }

    public String getAreaName()
    {
        return areaName;
    }

    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public static class Database
    {
        private static final String TAG = "BuyerRegion.Database";


        /**
         * Both getAll overloads share getAllOnline, passing null for the listener they do not use.
         */
        public static void getAll(Listener listener)
        {
            getAllOnline(listener, null);

        }
        public static void getAll(FullListener listener)
        {
            getAllOnline(null, listener);

        }

        /**
         * Each non-null listener is invoked exactly once per completion, whether the read
         * succeeded or not.
         */
        private static void getAllOnline(Listener listener, FullListener mapListener)
        {
            Firebase.buyer_region_REF
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<DataSnapshot> task)
                        {
                            // Created before the success check, so a failed read or missing node
                            // still reaches the listeners as empty collections.
                            List<BuyerRegion> list = new ArrayList<>();
                            List<String> stringList= new ArrayList<>();
                            // A HashMap keeps no order, so only list and stringList carry the key
                            // order that is reversed below.
                            Map<String, BuyerRegion> map = new HashMap<>();
                            if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult()))
                            {
                                for (DataSnapshot zds : task.getResult().getChildren())
                                {
                                    // getValue maps the child onto the public fields and setters,
                                    // so an unknown key in the child is not part of the region.
                                    BuyerRegion region = zds.getValue(BuyerRegion.class);
                                    // Children that do not map or have an empty key are skipped in
                                    // all three collections, so list and stringList stay
                                    // index-aligned.
                                    if (region != null && !TextUtils.isEmpty(zds.getKey()))
                                    {
                                        // The snapshot key always wins over any id stored inside
                                        // the child.
                                        region.setId(zds.getKey());
                                        list.add(region);
                                        map.put(region.getId(), region);
                                        // A child without a name adds null here, keeping the index
                                        // aligned with list.
                                        stringList.add(region.getName());
                                    }
                                }
                            }
                            // Both list and stringList are reversed, so they run from the last key
                            // to the first and their positions still match.
                            Collections.reverse(list);
                            Collections.reverse(stringList);


                            // Example: for children read as a, b, c, the listener gets regions c,
                            // b, a.
                            if (listener != null)
                            {
                                listener.onListener(list);
                            }

                            if (mapListener != null)
                            {
                                mapListener.onListener(map, list,stringList);
                            }

                            Log.d(TAG, "getAllBuyerRegionOnline.size = " + list.size());
                        }
                    });
        }


        public static void getSingle(String regionId, Listener listener)
        {
            getSingleOnline(regionId, listener);

        }

        private static void getSingleOnline(String regionID, Listener listener)
        {
            Firebase.buyer_region_REF.child(regionID).
                    get().
                    addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<DataSnapshot> task)
                        {
                            // Holds at most one region, and stays empty on a failed read, a
                            // missing node or an unmappable value, so callers cannot tell a
                            // failure from an absent region.
                            List<BuyerRegion> list = new ArrayList<>();
                            if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult()))
                            {
                                BuyerRegion region = task.getResult().getValue(BuyerRegion.class);
                                if (region != null)
                                {
                                    // The snapshot key is the regionID that was asked for, so the
                                    // id matches the request.
                                    region.setId(task.getResult().getKey());
                                    list.add(region);
                                }
                            }

                            Log.d(TAG, "getSingleBuyerRegionOnline.regionId = " + regionID);
                            // Called without a null check, so getSingle needs a non-null listener.
                            listener.onListener(list);
                        }
                    });
        }
    }

    public interface Listener
    {
        void onListener(List<BuyerRegion> list);
    }

    /**
     * map is keyed by region id; list and stringList are index-aligned and in reversed key order.
     */
    public interface FullListener
    {
        void onListener(Map<String, BuyerRegion> map, List<BuyerRegion> list,List<String> stringList);

    }
}
