/*
 * Shows a Snackbar with details for a tapped map marker. A marker titled "branch" shows its
 * snippet. Any other title is taken as a driver key: the driver's name comes from the Realtime
 * Database, that driver's "shipping" orders come from Firestore, and the store and branch names of
 * the first order with status "0" or "1" are added. Each lookup runs inside the previous one's
 * callback, and a failed lookup falls back to shorter text. The driver bar's Call action looks up
 * the phone, stores it in mPhoneNom, and then call() dials it or asks for the CALL_PHONE
 * permission.
 */
package com.braretor.store.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Order;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

/**
 * Keeps the marker, map, Snackbar host view and activity given at construction, and uses them for
 * every lookup and bar that one run() starts.
 */
public class DriverItineraryHelper {
	private Activity                  mActivity;
	private Marker                    mMarker;
	private GoogleMap                 mMap;
	private ProgressRelativeLayout    mProgress;
	/**
	 * Only callDriver sets this, and only when the phone it reads is non-empty; call() dials
	 * whatever value was stored last.
	 */
	private String                    mPhoneNom;

	public DriverItineraryHelper(Marker marker, GoogleMap googleMap, ProgressRelativeLayout progress, Activity activity) {
		mActivity = activity;
		mProgress = progress;
		mMap      = googleMap;
		mMarker   = marker;
	}
	
	/**
	 * Returns without showing anything if the marker, its title or its position is missing. The
	 * title is compared case-sensitively with "branch", so any other non-empty title is used as a
	 * Captain key.
	 */
	public void run(){
		// protection
		if (mMarker == null) {
			return;
		}
		final String idOrName = mMarker.getTitle();
		if (TextUtils.isEmpty(idOrName)) {
			return;
		}
		final LatLng position = mMarker.getPosition();
		if (position == null) {
			return;
		}
		if (idOrName.equals("branch")) {
			// show the branch name and address
			showBranch(mMarker);
		}else {
			// load the driver name
			Mtd.db().child("Captain").child(idOrName).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
				// A missing, null or empty name shows the missid_info toast and ends the flow with
				// no Snackbar.
				@Override
				public void onDataChange(final DataSnapshot dataSnapshot) {
					// protection
					if (dataSnapshot.exists() == false || dataSnapshot.getValue() == null) {
						Mtd.toast(R.string.missid_info, mActivity);
						return;
					}
					final String name = dataSnapshot.getValue().toString();
					if (TextUtils.isEmpty(name)) {
						Mtd.toast(R.string.missid_info, mActivity);
						return;
					}
					// test ok then fetch order with ( status == 0 OR 1 ) - to get the branch name (means we got status == 1)
					Mtd.test();
					// Matches every order of this driver at level "shipping". ordersSize counts
					// all of them, not just those with status "0" or "1": three shipping orders of
					// which one has status "1" still give "3".
					Mtd.query("Order").whereEqualTo("driverId", idOrName).whereEqualTo("level", "shipping").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
						@Override
						public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
							// When Mtd.isQuery rejects the result, the driver bar shows only the
							// name.
							if (Mtd.isQuery(queryDocumentSnapshots)) {
								// Stays null unless a document has a non-empty id, status and
								// storeId and its status is "0" or "1". The break keeps the first
								// such document in result order.
								Order order = null;
								// get orders size
								final String ordersSize = "" + queryDocumentSnapshots.size();
								//------------ parse the orders looking for need ( status == 0 OR 1 ) then done
								for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
									if (Mtd.isDoc(document)) {
										final String doc_id = document.getId();
										if (TextUtils.isEmpty(doc_id) == false) {
											// get the order
											final Order candidate = document.toObject(Order.class);
											// protection
											if (candidate != null && TextUtils.isEmpty(candidate.getStatus()) == false && TextUtils.isEmpty(candidate.getStoreId()) == false) {
												// set order id
												candidate.setOrderId(doc_id);
												// check status
												if (candidate.getStatus().equals("0") || candidate.getStatus().equals("1")) {
													order = candidate;
													break;
												}
											}
										}
									}
								}
								//---------------- if we have this order then it's time to get the branch name
								if (order != null) {
									// The chosen order now carries its document id, and its status
									// is known to be "0" or "1".
									showDriverDirection(order, idOrName, name, position, ordersSize);
								}else {
									// simply shows the driver name
									showDriverBar(idOrName, name, position);
								}
							}else {
								// simply shows the driver name
								showDriverBar(idOrName, name, position);
							}
						}
					}).addOnFailureListener(new OnFailureListener() {
						// A failed order query is told, and the bar shows just the driver's name.
						@Override
						public void onFailure(@NonNull Exception e) {
							Mtd.toast(R.string.error_while_handling_data, mActivity);
							showDriverBar(idOrName, name, position);
						}
					});
					
				}
				
				// A cancelled name read only shows a toast; no bar appears.
				@Override
				public void onCancelled(final DatabaseError databaseError) {
					Mtd.toast(R.string.error_while_handling_data, mActivity);
				}
			});
		}
	}
	
	/**
	 * Shows the marker's snippet in up to ten lines, with extra line spacing from the _8sdp
	 * dimension. It has no Call action. Tapping the bar zooms the camera to the marker at
	 * Cst.MAX_ZOOM.
	 */
	private void showBranch(final Marker marker) {
		final Snackbar snackBar = Snackbar.make(mProgress, marker.getSnippet(), Snackbar.LENGTH_LONG);
		final View sbView = snackBar.getView();
		final TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setMaxLines(10);
		textView.setLineSpacing(mActivity.getResources().getDimension(com.intuit.sdp.R.dimen._8sdp), 1f);
		sbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), Cst.MAX_ZOOM));

			}
		});
		snackBar.show();
	}
	
	/**
	 * Status "0" maps to go_to and "1" to out_of. Because run() passes only those two statuses,
	 * the initString default is not reached from it. The store name is read first, then the branch
	 * name if there is one, and each outcome builds its own text.
	 */
	private void showDriverDirection(final Order order, final String driverId, final String driverName, final LatLng position, final String ordersSize) {
		// get the levels descriptions, driverId - driverName - status
		String direction = Mtd.initString();
		if (order.getStatus().equals("0")) {
			direction = mActivity.getString(R.string.go_to);
		}else if (order.getStatus().equals("1")) {
			direction = mActivity.getString(R.string.out_of);
		}
		// get the store name
		final String finalDirection = direction;
		Mtd.db().child("Restaurant").child(order.getStoreId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(final DataSnapshot dataSnapshot) {
				final String storeName;
				// If the store name can't be read, it becomes an empty string so the bar still
				// shows.
				if (Mtd.isThisDsOk(dataSnapshot)) {
					storeName = dataSnapshot.getValue().toString();
				}else {
					storeName = "";
				}
				// check if this store have branches or a single one is active
				if (!TextUtils.isEmpty(order.getBranchId())) {
					// Runs only when the order has a branchId. Without one, the text leaves out
					// the branch line.
					Mtd.db().child("Branch").child(order.getStoreId()).child(order.getBranchId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(final DataSnapshot bdataSnapshot) {
							final String branchName;
							if (Mtd.isThisDsOk(bdataSnapshot)) {
								branchName = bdataSnapshot.getValue().toString();
							}else {
								branchName = "";
							}
							// Gives five parts split by blank lines: name, direction, branch,
							// store and count, for example "<order_size> ( 3 )". With one line per
							// part that is nine lines, inside showDriverBar's ten-line limit.
							final String bar = driverName +
									"\n\n" + finalDirection +
									"\n\n" + mActivity.getString(R.string.the_branch) + ":  " + branchName +
									"\n\n" + mActivity.getString(R.string.the_store) + ":  " + storeName +
									"\n\n" + mActivity.getString(R.string.order_size) + " ( " + ordersSize + " )";
							// show a snack bar
							showDriverBar(driverId, bar, position);
						}
						
						// When the branch read fails, the bar is built from what is already known,
						// without the branch line.
						@Override
						public void onCancelled(final DatabaseError databaseError) {
							Mtd.toast(R.string.error_while_handling_data, mActivity);
							// show what we have
							final String bar = driverName +
									"\n\n" + finalDirection +
									"\n\n" + mActivity.getString(R.string.the_store) + ":  " + storeName +
									"\n\n" + mActivity.getString(R.string.order_size) + " ( " + ordersSize + " )";
							// show a snack bar
							showDriverBar(driverId, bar, position);
						}
					});
					
				}else {
					// this store just have a single branch
					final String bar = driverName +
							"\n\n" + finalDirection +
							"\n\n" + mActivity.getString(R.string.the_store) + ":  " + storeName +
							"\n\n" + mActivity.getString(R.string.order_size) + " ( " + ordersSize + " )";
					// show a snack bar
					showDriverBar(driverId, bar, position);
				}
			}
			
			// When the store read fails, only the driver name is shown; the direction and count
			// are dropped.
			@Override
			public void onCancelled(final DatabaseError databaseError) {
				Mtd.toast(R.string.error_while_handling_data, mActivity);
				// simply shows the driver name
				showDriverBar(driverId, driverName, position);
			}
		});
	}
	
	/**
	 * Tapping Call runs callDriver with this driverId. Tapping the text zooms to the position
	 * captured when run() started, not where the marker is now. The text is limited to ten lines.
	 */
	private void showDriverBar(final String driverId, final String senpBarTxt, final LatLng position) {
		final Snackbar snackBar = Snackbar.make(mProgress, senpBarTxt, Snackbar.LENGTH_LONG);
		snackBar.setActionTextColor(ContextCompat.getColor(mActivity, R.color.white));
		// init press action
		snackBar.setAction(R.string.call, new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				callDriver(driverId);
			}
		});
		final View sbView = snackBar.getView();
		final TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setMaxLines(10);
		sbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, Cst.MAX_ZOOM));
			}
		});
		snackBar.show();
	}

	/**
	 * Reads the phone fresh on every Call tap, so each tap makes a new database request.
	 */
	private void callDriver(final String driverId) {
		// protection
		if (TextUtils.isEmpty(driverId)) {
			return;
		}
		// load the driver phone
		Mtd.db().child("Captain").child(driverId).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(final DataSnapshot dataSnapshot) {
				if (Mtd.isThisDsOk(dataSnapshot)) {
					final String phone = dataSnapshot.getValue().toString();
					// protection
					if (TextUtils.isEmpty(phone) == false) {
						// Must be set before call(), because call() builds its tel: URI from this
						// field.
						mPhoneNom = phone;
						call();
					}else {
						Mtd.toast(R.string.missid_info, mActivity);
					}
				}else {
					Mtd.toast(R.string.missid_info, mActivity);
				}
			}
			
			@Override
			public void onCancelled(final DatabaseError databaseError) {
				Mtd.toast(R.string.error_while_handling_data, mActivity);
			}
		});
	}
	
	/**
	 * With CALL_PHONE granted, starts ACTION_CALL with "tel:" plus mPhoneNom. Otherwise it
	 * requests the permission with Cst.CALL_REQUEST_CODE and places no call in that branch.
	 */
	public void call() {
		if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNom));
			mActivity.startActivity(callIntent);
		}else {
			final String[] perm = {Manifest.permission.CALL_PHONE};
			ActivityCompat.requestPermissions(mActivity, perm, Cst.CALL_REQUEST_CODE);
		}
	}
	
	
}
