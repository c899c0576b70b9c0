package com.braretor.store.sheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braretor.store.R;
import com.braretor.store.global.Mtd;

/**
 * Bottom sheet that offers the two administration contacts: A for the Yala area system and B for
 * the Yala distance system. Tapping a card dials its number and closes the sheet.
 */
public class ContactSheet extends BottomSheetDialogFragment {

    private final String mPhoneA;
    private final String mPhoneB;
    private final AppCompatActivity mActivity;

    public ContactSheet(String phoneA, String phoneB, AppCompatActivity activity) {
        mPhoneA = phoneA;
        mPhoneB = phoneB;
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_call_admin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CardView cardA = view.findViewById(R.id.sheetCallAdmin_card_a);
        CardView cardB = view.findViewById(R.id.sheetCallAdmin_card_b);

        cardA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(mPhoneA);
            }
        });
        cardB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(mPhoneB);
            }
        });
    }

    /**
     * A missing number only shows a message and leaves the sheet open, so the other contact can
     * still be chosen.
     */
    private void call(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Mtd.toast(R.string.no_phone_avail, mActivity);
            return;
        }
        dismiss();
        Mtd.call(phone, mActivity);
    }
}
