/*
 * Holds shared Firebase handles and one config read. The three DatabaseReference fields and the
 * messaging instance are created when the class loads, which calls FirebaseDatabase.getInstance(),
 * so the default Firebase app must be initialized before any member here is first used.
 * getOTPUrlContents reads four text values from one node and reports them through
 * OTPUrlContentsListener, calling exactly one of its two methods per call.
 */
package com.braretor.store.global;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

public class Firebase {

    public enum ST_SubCol{
        Token
    }
    public enum ST_Col{
        Ad,Token,Notification
    }
    public enum ST_Key{
        sign_out
    }
    public enum ST_Tbl {
        HUB,BuyerRegion,WorkArea
    }
    /**
     * Each reference's key is the enum constant's name(), so renaming an ST_Tbl constant moves the
     * path it points at.
     */
    public static final DatabaseReference
            hub_REF=FirebaseDatabase.getInstance().getReference().child(ST_Tbl.HUB.name()),
            buyer_region_REF=FirebaseDatabase.getInstance().getReference().child(ST_Tbl.BuyerRegion.name()),
            work_area_REF=FirebaseDatabase.getInstance().getReference().child(ST_Tbl.WorkArea.name());
    public static FirebaseMessaging fcm = FirebaseMessaging.getInstance();
    public static void getOTPUrlContents(OTPUrlContentsListener otpUrlContentsListener){
        // The callback runs after the read completes, so this method returns before either
        // listener method is called.
        Mtd.db().child(Cst.offerat_hub_TBL).child(Cst.otp_url_contents_FKEY).get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult())){
                        // Each child is read as text, an absent one as ""; the four values are
                        // passed on in the order url, user, password, sender.
                        String BaseUrl= Objects.toString(task.getResult().child("baseUrl").getValue(), ""),
                                User= Objects.toString(task.getResult().child("user").getValue(), ""),
                                Pass= Objects.toString(task.getResult().child("password").getValue(), ""),
                                Sender= Objects.toString(task.getResult().child("sender").getValue(), "");
                        // All four values are required; any empty or absent one counts as a failure.
                        if (TextUtils.isEmpty(BaseUrl)|| TextUtils.isEmpty(User)
                                || TextUtils.isEmpty(Pass)
                                || TextUtils.isEmpty(Sender))otpUrlContentsListener.onFailure();
                        else otpUrlContentsListener.onResult(BaseUrl,User,Pass,Sender);
                    }else otpUrlContentsListener.onFailure();
                });
    }
    public interface OTPUrlContentsListener{
        void onResult(String BaseUrl,String User,String Pass,String Sender);
        void onFailure();
    }
}
