/*
 * Decides whether to put up a blocking dialog based on whether Auth reports that the current user
 * has seen an ad. If not, it replaces any open dialog with a full-screen, non-cancelable one whose
 * button closes it and opens the ads activity. Otherwise it closes any open dialog and notifies
 * the listener. The one static dialog field is shared by run and dismiss, so only the latest
 * dialog can be closed.
 */
package com.braretor.store.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;

public class DialogHang
{

    public static AlertDialog dialog;

    public static void run(Context context, Listener listener)
    {
        boolean STATE_ALLOW_WITHOUT_AD = Auth.getCurrentUser().isSeenAd();

        if (!STATE_ALLOW_WITHOUT_AD)
        {

            // Closes the previous dialog first, because assigning the new one to the static field
            // would lose the only reference to it.
            dismiss();
            AlertDialog.Builder builder;
            View view;

            try
            {
                builder = new AlertDialog.Builder(context, R.style.DialogFullScreen);
                builder.setCancelable(false);
                view = LayoutInflater.from(context).inflate(R.layout.dialog_hang, null);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
            }
            catch (Exception e)
            {
                // If building or showing the dialog throws, a failure toast is shown and no button
                // is wired, so the listener is not called either.
                Mtd.toast(R.string.onFailure, context);
                return;
            }

            View ad = view.findViewById(R.id.dialogHang_btn_ad);
            if (!STATE_ALLOW_WITHOUT_AD)
            {
                ad.setVisibility(View.VISIBLE);
                ad.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dismiss();
                        // The cast requires the context passed to run to be an Activity; any other
                        // context throws ClassCastException on tap.
                        AvLauncher.launchAdsAV((Activity) context);
                    }
                });
            }
            else
            {
                ad.setVisibility(View.GONE);
            }
        }
        else
        {
            dismiss();
            if (listener != null)
            {
                listener.onHangNotRequired();
            }
        }

    }

    /**
     * Swallows every exception, including the null dialog before the first run, so it can be
     * called at any time.
     */
    public static void dismiss()
    {
        try
        {
            dialog.dismiss();
        }
        catch (Exception ignored)
        {
        }

    }

    public interface Listener
    {
        void onHangNotRequired();
    }
}
