package com.braretor.store.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.rengwuxian.materialedittext.MaterialEditText;

public class EdtHelper {

    /**
     * Returned by getIntFromEdt when the text is not a valid integer, so callers must compare
     * against this constant.
     */
    public static final int ERROR_INT = -1569006738;
    public static final int ERROR_CODE_EMPTY = 2;
    public static final int ERROR_CODE_LESS = 3;
    public static final int ERROR_CODE_MORE = 4;
    public static final int SUCCESS_CODE = 1;


    /**
     * Check if edt is not empty
     *
     * @param edt An EditText
     * @param min Minimum chars admitted
     * @param max Max chars admitted
     * @return 1 or error code
     */
    public static int checkEdt(EditText edt, int min, int max) {
        // Checked in order: empty after trimming, then too short, then too long. A min or max of 0
        // or less turns that bound off.
        if (edt.getText() == null) return ERROR_CODE_EMPTY;
        String edtString = edt.getText().toString().trim();
        if (TextUtils.isEmpty(edtString)) return ERROR_CODE_EMPTY;
        else if (min > 0 && edtString.length() < min) return ERROR_CODE_LESS;
        else if (max > 0 && edtString.length() > max) return ERROR_CODE_MORE;
            // Success
        else return SUCCESS_CODE;
    }

    /**
     * Extract the trimmed text of edt
     *
     * @param edt An EditText
     * @return Trimmed string from edt
     */
    public static String extractEdt(EditText edt) {
        return edt.getText().toString().trim();
    }

    public static int getIntFromEdt(MaterialEditText edt) {
        try {
            // A value that parses to ERROR_INT itself cannot be told apart from a failure.
            return Integer.valueOf(edt.getText().toString().trim());
        } catch (NumberFormatException ignored) {
        }
        return ERROR_INT;
    }
}
