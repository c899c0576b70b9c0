/*
 * Gathers the views of a sheet's input section by searching the whole activity content, not a
 * single row. The activity must therefore have set a layout holding these ids before construction.
 * Besides the lookups, the constructor sets a starting state: the branch and distance texts are
 * hidden and the delivery fees field is disabled. Other code must reverse these settings to show
 * or edit those views.
 */
package com.braretor.store.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braretor.store.R;

public class SheetYalaBInputsVH {

	public LinearLayout mLinRoot;
	public CardView mCrdYala;
	public ImageView mImgReset;
	public TextView mTxtBranch;
	public TextView mTxtCustomerAddress;
	public TextView mTxtDistance;
	public EditText mEdtDeliveryFees;
	public EditText mEdtOrderValue;
	public TextView mTxtVehicle;
	public CheckBox mBoxBag;

	public SheetYalaBInputsVH(Activity activity) {
		mLinRoot = activity.findViewById(R.id.sheetYalaBInputs_lin_root);
		mCrdYala = activity.findViewById(R.id.sheetYalaBInputs_card_yala);
		mImgReset = activity.findViewById(R.id.sheetYalaBInputs_img_reset);
		mTxtBranch = activity.findViewById(R.id.sheetYalaBInputs_txt_branch);
		// GONE rather than INVISIBLE, so the view takes no layout space until it is made visible
		// again.
		mTxtBranch.setVisibility(View.GONE);
		mTxtCustomerAddress = activity.findViewById(R.id.sheetYalaBInputs_txt_customerAddress);
		mTxtDistance = activity.findViewById(R.id.sheetYalaBInputs_txt_distance);
		mTxtDistance.setVisibility(View.GONE);
		mEdtDeliveryFees = activity.findViewById(R.id.sheetYalaBInputs_edt_deliveryFees);
		// Disabled from the start, so the user cannot type a fee until code enables the field.
		mEdtDeliveryFees.setEnabled(false);
		mEdtOrderValue = activity.findViewById(R.id.sheetYalaBInputs_edt_orderValue);
		mTxtVehicle = activity.findViewById(R.id.sheetYalaBInputs_txt_vehicle);
		mBoxBag = activity.findViewById(R.id.sheetYalaBInputs_box_bag);
	}
}
