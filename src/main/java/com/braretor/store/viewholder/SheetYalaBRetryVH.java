/*
 * Looks up the retry section of the sheet in the activity content: the root, retry card, edit text
 * and message text. Unlike the inputs holder, it changes no view state and leaves visibility to
 * the caller.
 */
package com.braretor.store.viewholder;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braretor.store.R;

public class SheetYalaBRetryVH {

	public LinearLayout mLinRoot;
	public CardView mCardRetry;
	public TextView mTxtEdit;
	public TextView mTxtMessage;

	public SheetYalaBRetryVH(Activity activity) {
		mLinRoot = activity.findViewById(R.id.sheetYalaBRetry_lin_root);
		mCardRetry = activity.findViewById(R.id.sheetYalaBRetry_card_retry);
		mTxtEdit = activity.findViewById(R.id.sheetYalaBRetry_txt_edit);
		mTxtMessage = activity.findViewById(R.id.sheetYalaBRetry_txt_message);
	}
}
