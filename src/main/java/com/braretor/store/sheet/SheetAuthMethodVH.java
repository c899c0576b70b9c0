package com.braretor.store.sheet;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretor.store.R;

/**
 * Holds the sign-in method panel of the authentication sheet: country key and phone for an SMS
 * code, or Google or Facebook. Views are looked up in the sheet's inflated root.
 */
public class SheetAuthMethodVH {

    public LinearLayout mLinRoot;
    public Spinner mSpinnerCountries;
    public EditText mEdtPhone;
    public TextView mTxtRequest;
    public TextView mTxtGoogle;
    public TextView mTxtFacebook;

    public SheetAuthMethodVH(View view) {
        mLinRoot = view.findViewById(R.id.sheetAuthMethod_lin_root);
        mSpinnerCountries = view.findViewById(R.id.sheetAuthMethod_spinner_countryKey);
        mEdtPhone = view.findViewById(R.id.sheetAuthMethod_edt_phone);
        mTxtRequest = view.findViewById(R.id.sheetAuthMethod_txt_request);
        mTxtGoogle = view.findViewById(R.id.sheetAuthMethod_txt_google);
        mTxtFacebook = view.findViewById(R.id.sheetAuthMethod_txt_facebook);
    }
}
