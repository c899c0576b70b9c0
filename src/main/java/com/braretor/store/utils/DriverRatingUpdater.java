package com.braretor.store.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FieldValue;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.loading.LoadingStatus;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes driver ratings to Firestore and reports progress through loadingStatus. Observers get
 * LOADING first, then SUCCESS or UPDATING carrying the order id, or ERROR with no id.
 */
public class DriverRatingUpdater {

	private MutableLiveData<LoadingStatus> mutableloadingStatus;
	public  LiveData<LoadingStatus>        loadingStatus;

	public DriverRatingUpdater() {
		// Starts in NONE so that observers do not treat a new instance as loading or finished.
		mutableloadingStatus = new MutableLiveData<>(new LoadingStatus(null, LoadingStatus.Status.NONE));
		loadingStatus        = mutableloadingStatus;
	}
	
	//-------------------------------------------- driver rating feedback
	
	public void addDriverRatingFeedback(final String orderId, final String driverId, final String driverName, final String driverPhone, final String storeId, final String storeName, final String area, final double rating, final String note) {
		// tell the observers that we are loading something
		mutableloadingStatus.postValue(new LoadingStatus(null, LoadingStatus.Status.LOADING));
		// organize
		final Map<String, Object> map = new HashMap<>();
			// The keys mix cases ("order_id", "StoreId", "driverId"). Readers of
			// DriversRatingFeedback rely on these exact names.
			map.put("driverId", driverId);
			map.put("driverName", driverName);
			map.put("driverPhone", driverPhone);
			map.put("order_id", orderId);
			map.put("StoreId", storeId);
			map.put("StoreName", storeName);
			map.put("area", area);
			map.put("rating", rating);
			map.put("note", note);
			// The server assigns the time, so the device clock does not affect it.
			map.put("timestamp", FieldValue.serverTimestamp());
		// add the feedback
		Mtd.fs().collection("DriversRatingFeedback").add(map)
				.addOnSuccessListener(documentReference -> {
					// signal
					mutableloadingStatus.postValue(new LoadingStatus(orderId, LoadingStatus.Status.SUCCESS));
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				// failed to add this item
				mutableloadingStatus.postValue(new LoadingStatus(null, LoadingStatus.Status.ERROR));
			}
		});
		
	}

	//----------------------------------------- update driver average rate
	void updateDriverAverageRating(final String orderId, final String driverId, final String driverName, final String driverPhone, final double newRate) {
		// tell the observers that we are loading something
		mutableloadingStatus.postValue(new LoadingStatus(null, LoadingStatus.Status.LOADING));
		// get the average from it's source
		Mtd.fs().collection("DriversRating").document(driverId).get().addOnSuccessListener(snapshot -> {
			// check if the driver rating exists
			if (snapshot.exists()) { // just update is next
				// Read-modify-write without a transaction. Two ratings saved at the same time can
				// both read the same count, and one of them is lost.
				final Double oldRate            = snapshot.getDouble("rate");
				final Long   oldTotalCalledRate = snapshot.getLong("ratingCount");
				// check if it's the first one
				double averageRate = newRate;
				long totalCalledRate = 1;
				// A missing or zero count restarts the average from this single rating, with a
				// count of 1.
				if (oldTotalCalledRate!= null && oldTotalCalledRate > 0) {
					// go on
					if (oldRate == null) return;
					// Rebuilds the old sum from the rounded stored average. For example, rate 4.5
					// with count 2 plus a new 3 gives (9 + 3) / 3 = 4.0.
					averageRate     = oldRate * oldTotalCalledRate + newRate; // sum of olds and new one
					totalCalledRate = 1 + oldTotalCalledRate; // increment
					averageRate     = averageRate / totalCalledRate; // average
					averageRate     = roundToHalf(averageRate); // round to the nearest half
				}
				// just update it's average rate
				final Map<String, Object> map = new HashMap<>();
				map.put("rate", averageRate);
				map.put("ratingCount", totalCalledRate);
				// update it
				Mtd.fs().collection("DriversRating").document(driverId).update(map).addOnSuccessListener(aVoid -> {
							// An update reports UPDATING, while creating the first record reports
							// SUCCESS, so observers can tell the two apart.
							mutableloadingStatus.postValue(new LoadingStatus(orderId, LoadingStatus.Status.UPDATING));

				}).addOnFailureListener(e -> mutableloadingStatus.postValue(new LoadingStatus(null, LoadingStatus.Status.ERROR)));
			}else {
				// create it
				final Map<String, Object> map = new HashMap<>();
				map.put("driverName", driverName);
				map.put("driverPhone", driverPhone);
				map.put("rate", newRate);
				// Cast to long so the first count has the same type as counts written by the
				// update path.
				map.put("ratingCount", (long) 1);
					// save it to 'DriversRating'
					Mtd.fs().collection("DriversRating").document(driverId).set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
								@Override
								public void onSuccess(Void aVoid) {
									// signal
									mutableloadingStatus.postValue(new LoadingStatus(orderId, LoadingStatus.Status.SUCCESS));
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception e) {
									// we failed
									mutableloadingStatus.postValue(new LoadingStatus(null, LoadingStatus.Status.ERROR));
								}
							});
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				mutableloadingStatus.postValue(new LoadingStatus(null, LoadingStatus.Status.ERROR));
			}
		});
	}

	//------------------------------------ cashing the new rating
	public void cashingRatingOrderId(final String id) {
		// protection
		if (id == null) return;
		// by using paper read the orders ids list
		final List<String> ordersId = Paper.book().read("orderIds", new ArrayList<>());
		// test if we have this order id
		if (ordersId.contains(id)) return;
		// add it to the list
		ordersId.add(id);
		// store it back
		Paper.book().write("orderIds", ordersId);
	}

	//------------------------------------ round the root value to 0.5
	public double roundToHalf(double d) {
		// Doubling, rounding to the nearest integer and halving snaps to steps of 0.5. For
		// example, 3.74 becomes 7.48, then 7, then 3.5, and 3.75 becomes 4.0. Math.round rounds
		// halves upward.
		return Math.round(d * 2) / (double) 2;
	}
}
