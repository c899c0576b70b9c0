package com.braretor.store.sheet;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretor.store.R;

/**
 * Holds the registration panel of the authentication sheet: store name, province and work area
 * spinners, and the submit button.
 */
public class SheetAuthRegistrationVH {

    public LinearLayout mLinRoot;
    public EditText mEdtName;
    public Spinner mSpnrProvince;
    public Spinner mSpnrArea;
    public TextView mTxtSubmit;

    public SheetAuthRegistrationVH(View view) {
        mLinRoot = view.findViewById(R.id.sheetAuthRegistration_lin_root);
        mEdtName = view.findViewById(R.id.sheetAuthRegistration_edt_name);
        mSpnrProvince = view.findViewById(R.id.sheetAuthRegistration_spinner_province);
        mSpnrArea = view.findViewById(R.id.sheetAuthRegistration_spinner_area);
        mTxtSubmit = view.findViewById(R.id.sheetAuthRegistration_txt_submit);
    }
}
