package com.braretor.store.debug;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class DEBUG {

    private static String[] DEBUG_PHONE_NUMBERS = {
            "+962123456789",
            "+962987654321",
            "+962111111111",
            "+962123123123",
            "+962987987987"
    };

    /**
     * Matching is exact string equality, so a number written without the same prefix and spacing
     * does not match.
     */
    public static boolean isDebugPhoneNumber(String phone) {
        // Check if the input phone number is not null or empty
        if (!TextUtils.isEmpty(phone)) {
            // Check if the phone number is in the DEBUG_PHONE_NUMBERS array
            return Arrays.asList(DEBUG_PHONE_NUMBERS).contains(phone);
        }
        return false;
    }

    public static void log(String key, String msg) {
        Log.d("--> " + key, msg);
    }

    public static void log(String msg) {
        Log.d("-->", msg);
    }

    /**
     * Hard-wired to false, so any branch gated on it never runs.
     */
    public static boolean isDebugging() {
        return false;
    }

}
