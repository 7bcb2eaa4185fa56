/*
 * Keeps one shared exit-confirmation dialog that embeds a StartApp medium-rectangle ad.
 * create(Activity) must run before show or hide do anything. It inflates the dialog layout, wires
 * No to dismiss and Yes to dismiss and finish the given Activity, and starts loading the ad into
 * the dialog's container. show and hide ignore a missing dialog, and show skips a dialog already
 * on screen.
 */
package com.seldevan.scancard.ethio.telecom.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevan.scancard.ethio.telecom.R;
import com.startapp.sdk.ads.banner.Mrec;

public class ExitAd {
    Dialog dialog;
    public Activity activity;
    Mrec mrec;
    private LinearLayout container;

    private static ExitAd instance;

    public static ExitAd getInstance() {

        if (instance == null)
            instance = new ExitAd();
        return instance;
    }

    public void hide() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Each call replaces the dialog, the stored Activity and the Mrec with new ones, so Yes
     * finishes the last Activity passed here.
     */
    public void create(Activity act) {
        activity = act;
        LayoutInflater inflater = LayoutInflater.from(act);
        View subView = inflater.inflate(R.layout.exit_dialog, null);
        dialog = new Dialog(activity, R.style.DialogExitTheme);
        dialog.setContentView(subView);
        (subView.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        (subView.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses the dialog, then ends the Activity given to create().
                dialog.dismiss();
                activity.finish();
            }
        });
        container = subView.findViewById(R.id.banner_startapp_300x250);

        // The ad request starts when the dialog is created, before it is ever shown.
        mrec = new Mrec(activity);
        mrec.loadAd();
        container.addView(mrec);


    }

    public void show() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();

    }

}
