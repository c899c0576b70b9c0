/*
 * Maps documents from the Firestore collection "OfferatRestaurants" onto a plain restaurant object
 * and loads them asynchronously. Firestore's toObject fills an instance through its public fields,
 * no-argument constructor and getter/setter pairs. The document id is then copied into id by hand.
 * The nested Database helpers run either a filtered query or a single-document read. Both answer
 * through Listener with a list, which is empty rather than null when nothing usable comes back.
 * The string constants hold the stored field name used by the query and the status values callers
 * compare against.
 */
package com.braretor.store.fbmodel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.List;

public class OfferatRestaurant {

    /**
     * Shared callback for both loaders; the list it receives may hold zero, one or many
     * restaurants.
     */
    public interface Listener {
        void onListener(List<OfferatRestaurant> shops);
    }

    /**
     * Document key rather than body data: both loaders overwrite it with the snapshot's id after
     * mapping.
     */
    public String id;

    public Localizable name;
    public String image;

    public String phone;

    public String tdRestaurantId;

    public String areaId;

    public String geohash;

    public int sort;

    /**
     * Stored as a free string and meant to hold one of the status_* values below; nothing in this
     * class rejects other values.
     */
    public String status;

    public WorkTime worktime;

    public double lat;
    public double lng;

    public boolean virtual;
    public List<String> cuisines;

    /**
     * Both percentages are kept as strings exactly as stored, so any arithmetic needs the caller
     * to parse them first.
     */
    public String extraPercentOnMenu;
    public String appPercentFromOrder;

    public int ratingNum;
    public int ratingSum;
    public String chainId;
    public String chainName;

    /**
     * Firestore's toObject needs this constructor to create the instance before it fills fields
     * and setters.
     */
    public OfferatRestaurant() {
    }

    /**
     * Assigns each argument to its field with no checks; nulls are stored as given.
     */
    public OfferatRestaurant(String id, Localizable name, String image,
                             String phone, String tdRestaurantId, String areaId, String geohash,
                             int sort, String status, WorkTime worktime, double lat, double lng,
                             boolean virtual, List<String> cuisines,
                             String extraPercentOnMenu, String appPercentFromOrder,
                             int ratingNum, int ratingSum, String chainId, String chainName) {
        this.id = id;
        this.name = name;
        this.image = image;

        this.phone = phone;

        this.tdRestaurantId = tdRestaurantId;
        this.areaId = areaId;
        this.geohash = geohash;
        this.sort = sort;
        this.status = status;
        this.worktime = worktime;
        this.lat = lat;
        this.lng = lng;

        this.virtual = virtual;
        this.cuisines = cuisines;
        this.appPercentFromOrder = appPercentFromOrder;
        this.extraPercentOnMenu = extraPercentOnMenu;

        this.ratingNum = ratingNum;
        this.ratingSum = ratingSum;
        this.chainId = chainId;
        this.chainName = chainName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Localizable getName() {
        return name;
    }

    public void setName(Localizable name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTdRestaurantId() {
        return tdRestaurantId;
    }

    public void setTdRestaurantId(String tdRestaurantId) {
        this.tdRestaurantId = tdRestaurantId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getGeohash() {
        return geohash;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public WorkTime getWorktime() {
        return worktime;
    }

    public void setWorktime(WorkTime worktime) {
        this.worktime = worktime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public List<String> getCuisines() {
        return cuisines;
    }

    public void setCuisines(List<String> cuisines) {
        this.cuisines = cuisines;
    }


    public String getExtraPercentOnMenu() {
        return extraPercentOnMenu;
    }

    public void setExtraPercentOnMenu(String extraPercentOnMenu) {
        this.extraPercentOnMenu = extraPercentOnMenu;
    }

    public String getAppPercentFromOrder() {
        return appPercentFromOrder;
    }

    public void setAppPercentFromOrder(String appPercentFromOrder) {
        this.appPercentFromOrder = appPercentFromOrder;
    }

    public int getRatingNum() {
        return ratingNum;
    }

    public void setRatingNum(int ratingNum) {
        this.ratingNum = ratingNum;
    }

    public int getRatingSum() {
        return ratingSum;
    }

    public void setRatingSum(int ratingSum) {
        this.ratingSum = ratingSum;
    }

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getChainName() {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

    /**
     * Used in the whereEqualTo query below, so it must stay equal to the stored field name, or the
     * query matches no documents.
     */
    public static final String tdRestaurantId_KEY = "tdRestaurantId";
    /**
     * Stored key of the status field, followed by the status values it may hold.
     */
    public static final String status_KEY = "status";
    public static final String status_open = "open";
    public static final String status_busy = "busy";
    public static final String status_soon = "soon";
    public static final String status_closed = "closed";
    public static final String status_delete = "delete";

    public static class Database {

        /**
         * Queries every document whose tdRestaurantId equals the argument and maps each one with
         * toObject. Only objects that pass Mtd.isThisShopOk are kept, each with its id set from
         * the document key, and the list goes to the listener. When the Mtd.isQuery check fails or
         * the read fails, the listener gets a new empty list instead, so neither path hands it
         * null. For example, three matching documents with one rejected give a list of two.
         */
        public static void getOfferatRestaurantsFor(String tdRestaurantId, Listener listener) {

            Mtd.fs().collection("OfferatRestaurants")
                    .whereEqualTo(tdRestaurantId_KEY, tdRestaurantId)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snap) {

                            if (Mtd.isQuery(snap)) {

                                List<OfferatRestaurant> list = new ArrayList<>();
                                for (DocumentSnapshot ds : snap.getDocuments()) {
                                    OfferatRestaurant or = ds.toObject(OfferatRestaurant.class);
                                    if (Mtd.isThisShopOk(or)) {
                                        // Replaces any id mapped from the document body with the
                                        // document key.
                                        or.setId(ds.getId());
                                        list.add(or);
                                    }
                                }
                                listener.onListener(list);

                            } else {

                                listener.onListener(new ArrayList<>());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed read is reported as an empty list, so callers cannot tell a
                            // failure apart from no matches.
                            listener.onListener(new ArrayList<>());
                        }
                    });
        }

        /**
         * Reads one document by id and reports a list of zero or one restaurant, which lets it
         * share Listener with the query loader. The list is created before the read and filled
         * inside the callback. It is passed on whether or not the read succeeded, and stays empty
         * when the task failed, the Mtd.isDoc check rejected the snapshot or toObject returned
         * null.
         */
        public static void getSingle(String restaurantId, Listener listener) {
            List<OfferatRestaurant> restaurants = new ArrayList<>();
            Mtd.fs()
                    .collection("OfferatRestaurants")
                    .document(restaurantId)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful() && Mtd.isDoc(task.getResult())) {
                                OfferatRestaurant restaurant = task.getResult().toObject(OfferatRestaurant.class);
                                // toObject returns null for a snapshot with no data, so the result
                                // is checked before its id is set.
                                if (restaurant != null) {
                                    restaurant.setId(task.getResult().getId());
                                    restaurants.add(restaurant);
                                }
                            }
                            listener.onListener(restaurants);
                        }
                    });
        }

    }

}
