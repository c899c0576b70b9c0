/*
 * Shows a non-cancelable rating dialog with a name, a star bar and an optional note. Rate hands
 * the stars and note to the listener but leaves the dialog open, so the listener has to call
 * dismiss itself; Cancel only closes it. The dialog lives in a static field that dismiss shares.
 */
package com.braretor.store.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;

public class RateDialog {
    private static AlertDialog dialog;


    public static void run(Context context,String Name, RateDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        builder.setView(view);
        // Each run overwrites the static field, so dismiss reaches only the dialog from the latest
        // run.
        dialog = builder.create();
        dialog.show();

        TextView txtDriverName = view.findViewById(R.id.txtDriverName);
        EditText edTxtNote = view.findViewById(R.id.edtxtNote);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        Button btnRate = view.findViewById(R.id.btnRate);
        Button btnCancel = view.findViewById(R.id.btnCancel);


        txtDriverName.setText(Name);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float numberStars = ratingBar.getRating();
                // An empty note becomes null, so listeners see null rather than an empty string
                // when nothing was typed.
                String note = edTxtNote.getText().toString().isEmpty() ? null : edTxtNote.getText().toString();
                // The listener is called without a null check, so run must be given a non-null
                // listener.
                listener.onSaveRate(numberStars, note);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public interface RateDialogListener {
        void onSaveRate(float numberStars, String note);

    }
}
