/*
 * Runs a sign-out gate before letting the store user in. query reads an administrative flag, and
 * when it is the text "true" the user must also be listed by uid under a "signed" node; an
 * unlisted user is passed to Auth.signOut. Otherwise launchAVs sends a signed-out user to login. A
 * signed-in user gets this device's manufacturer and SDK level recorded under their uid and
 * Android id, and on success home opens when started from the splash screen. A missing or empty
 * flag, or any read or write error, only shows a toast and stops.
 */
package com.braretor.store.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.DeviceInfo;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;

public class SignOut {

    private boolean mIsSplash;
    private Context mContext;

    public SignOut(Context context, boolean isFromSplash) {
        mContext = context;
        mIsSplash = isFromSplash;
    }

    public void query() {

        Mtd.db().child("Administration").child(Firebase.ST_Key.sign_out.name())
                .child("store").child("is")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot ds) {
                        if (!Mtd.isThisDsOk(ds)) {
                            Mtd.toast(R.string.missid_info, mContext);
                            return;
                        }

                        // toString accepts either a stored boolean or a string, so true and "true"
                        // both enable the check; any other text skips it.
                        String isTxt = ds.getValue().toString();

                        if (TextUtils.isEmpty(isTxt)) {
                            Mtd.toast(R.string.missid_info, mContext);
                            return;
                        }

                        if (isTxt.equals("true")) {

                            Log.e("LOGLOG", "0");

                            Mtd.db().child("Administration").child(Firebase.ST_Key.sign_out.name())
                                    .child("store").child("signed").child(Auth.uID())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot ds) {

                                            // A missing entry for this uid ends the session
                                            // through Auth.signOut instead of continuing.
                                            if (!Mtd.isThisDsOk(ds)) {
                                                Auth.signOut(mContext);
                                                return;
                                            }

                                            launchAVs();

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            Mtd.toast(R.string.error_while_handling_data, mContext);
                                        }
                                    });

                        } else {
                            launchAVs();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Mtd.toast(R.string.error_while_handling_data, mContext);
                    }
                });

    }

    private void launchAVs() {
        // Signed-in users go on to device registration; others are sent to the login screen.
        if (Auth.isSignedIn()) {
            getDeviceInfo();
        } else {
            AvLauncher.launchLoginAV(mContext);
        }
    }


    private void getDeviceInfo() {


        String manufacturer = Build.MANUFACTURER;
        String sdkInt = String.valueOf(Build.VERSION.SDK_INT);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setManufacturer(manufacturer);
        deviceInfo.setSdkInt(sdkInt);

        // The Android id keys the entry, so each device of the same user gets its own record and a
        // repeat launch on one device overwrites it.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        Mtd.db().child("Device_Info").child("store").child(Auth.uID())
                .child(deviceId).setValue(deviceInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        goHome();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Mtd.toast(R.string.error_while_handling_data, mContext);
            }
        });

    }

    private void goHome() {
        // Outside the splash flow a successful write leads nowhere; the caller stays on its
        // current screen.
        if (mIsSplash) {
            AvLauncher.launchHomeAV(
                    "all",
                    mContext,
                    true,
                    null);
        }
    }

}
