package com.braretor.store.sheet;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.store.R;

/**
 * Holds the code-entry panel of the authentication sheet: the number the code was sent to, the
 * code field and the verify button.
 */
public class SheetAuthVerificationVH {

    public LinearLayout mLinRoot;
    public TextView mTxtPhone;
    public EditText mEdtCode;
    public TextView mTxtVerify;

    public SheetAuthVerificationVH(View view) {
        mLinRoot = view.findViewById(R.id.sheetAuthVerification_lin_root);
        mTxtPhone = view.findViewById(R.id.sheetAuthVerification_txt_phone);
        mEdtCode = view.findViewById(R.id.sheetAuthVerification_edt_code);
        mTxtVerify = view.findViewById(R.id.sheetAuthVerification_txt_verify);
    }
}
