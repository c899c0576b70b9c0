/*
 * Turns epoch times into display text and supplies server-side timestamps for the Realtime
 * Database and Firestore. The formatting methods work on the device clock, using
 * SimpleDateFormat's default locale and time zone. serverTime instead gets the server's own clock:
 * it writes a record under the signed-in user and then reads it back. The read starts only after
 * the write succeeds, so the value returned is the one just stamped. On each path the callback
 * gets exactly one of success, empty or failure.
 */
package com.braretor.store.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.braretor.store.R;
import com.braretor.store.fbmodel.ServerTime;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.ServerTimeCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeHP {

    /**
     * Unit sizes in milliseconds, each built from the one before; DAY_MILLIS comes to 86,400,000,
     * well inside int range.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;


    /**
     * Get device time in millis
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Convert timestamp to readable time diff
     */
    public static String timeAgo(long time, Context context) {

        // If time is in seconds (10 digits), convert to millis
        if (time < 1000000000000L) {  // less than 1e12 means seconds
            // A seconds value is scaled up here so the rest of the method deals only in
            // milliseconds; an input of 0 stays 0 and is rejected just below.
            time = time * 1000L;
        }

        long now = now(); // Current time in millis

        // Zero or negative input gives an empty string rather than a huge elapsed time.
        if (time <= 0 || now == 0) {
            return "";
        }

        final long diff = now - time;

        // A time in the future gives a negative diff and falls into this first branch, so it reads
        // as now.
        if (diff < MINUTE_MILLIS) {
            return context.getString(R.string.now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return context.getString(R.string.minute_ago);
        } else if (diff < 60 * MINUTE_MILLIS) {
            return context.getString(R.string.ago) + " "
                    + (diff / MINUTE_MILLIS) + " "
                    + context.getString(R.string.minutes);
        } else if (diff < 2 * HOUR_MILLIS) {
            return context.getString(R.string.hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            // Worked case: a diff of 150 minutes is 9,000,000 ms, past 2 * HOUR_MILLIS (7,200,000)
            // and under a day, so it reads ago, 2, hour; integer division drops the leftover 30
            // minutes.
            return context.getString(R.string.ago) + " "
                    + (diff / HOUR_MILLIS) + " "
                    + context.getString(R.string.hour);
        } else if (diff < 48 * HOUR_MILLIS) {
            return context.getString(R.string.yesterday);
        } else {
            // From 48 hours on the count is whole days, so a diff of 71 hours shows 2 days.
            return context.getString(R.string.ago) + " "
                    + (diff / DAY_MILLIS) + " "
                    + context.getString(R.string.day);
        }
    }

    /**
     * Get timestamp to store in Firebase
     */
    public static Map<String, String> timeStamp() {
        // The returned map is a placeholder that the Realtime Database replaces with its own clock
        // on write, so the stored time does not come from the device.
        return ServerValue.TIMESTAMP;
    }

    /**
     * Convert timestamp to readable time (hh:mm {AM|PM}) Ex. 09:41 AM
     */
    public static String timeFromMillis(long millis) {
        Date date = new Date(millis);
        // hh is the 12-hour clock and aa the AM/PM marker, formatted in the device's default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        return format.format(date);
    }

    /**
     * Convert timestamp to readable time (dd-MM-yyyy) Ex. 07-10-2022
     */
    public static String dateFromMillis(long millis) {
        Date date = new Date(millis);
        // Day first, then month and four-digit year, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        return format.format(date);
    }


    /**
     * Get timestamp to store in FireStore
     */
    public static Map<String, Object> fsTime(String key) {
        Map<String, Object> timeStamp = new HashMap<>();
        // The value is Firestore's server-timestamp sentinel, filled in by the server when the map
        // is written; the caller chooses the field name through key.
        timeStamp.put(key, FieldValue.serverTimestamp());
        return timeStamp;
    }

    public static String fullDateFromMillis(long millis) {
        Date date = new Date(millis);
        // 12-hour time with its AM/PM marker directly after the minutes, then a dash and
        // day/month/two-digit year.
        SimpleDateFormat format = new SimpleDateFormat("hh:mma-dd/MM/yy");
        return format.format(date);
    }


    public static void serverTime(ServerTimeCallback callback) {

        // The record path uses the user's id, so without a session the call fails at once, before
        // any network work.
        if (!Auth.isSignedIn()) {
            callback.onFailure("Session Expired");
            return;
        }

        // Write the time object to the database, then read it back
        ServerTime mServerTime = new ServerTime();
        mServerTime.setDate();  // set the current timestamp to the object
        // Each user has a single record under ServerTime, overwritten on every call.
        Mtd.db().child("ServerTime").child(Auth.uID()).setValue(mServerTime)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Retrieve the server time after setting it
                        Mtd.db().child("ServerTime").child(Auth.uID())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        // The snapshot must pass both checks; anything else,
                                        // including a missing record, goes to onEmpty rather than
                                        // onFailure.
                                        if (Mtd.isThisDsOk(snapshot) && Mtd.isServerTime(
                                                snapshot.getValue(ServerTime.class))) {
                                            ServerTime serverTime = snapshot.getValue(
                                                    ServerTime.class);
                                            callback.onSuccess(serverTime.getDate());
                                        } else
                                            callback.onEmpty();
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                        callback.onFailure(error.getMessage());
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed write, like a cancelled read, reaches onFailure with the
                        // error's message, and in that case no read is attempted.
                        callback.onFailure(e.getMessage());
                    }
                });
    }
}
