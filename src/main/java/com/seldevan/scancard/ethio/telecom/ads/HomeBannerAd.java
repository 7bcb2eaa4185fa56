/*
 * Places an adaptive AdMob banner on the home screen and falls back to a StartApp banner when
 * AdMob fails. The single shared instance is set up with an Activity whose layout holds the
 * flAdmob frame and the home StartApp container; setup creates and loads the AdView, then attaches
 * a listener. A successful load shows the AdMob frame and hides the fallback. A failure hides the
 * frame and builds a StartApp banner, whose container is shown only if that banner receives an ad.
 */
package com.seldevan.scancard.ethio.telecom.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldevan.scancard.ethio.telecom.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;

public class HomeBannerAd {
    private static HomeBannerAd instance;
    FrameLayout admobContainer;
    Banner startAppBanner;
    /**
     * The last Activity passed to setup; createAdSize and the fallback Banner both use it, so
     * setup assigns it before loadAd runs.
     */
    public Activity activity;
    AdView adMobView;
    private LinearLayout startAppContainer;


    /**
     * Converts the display width from pixels to dp with truncation, then asks for the anchored
     * adaptive size at that width for the current orientation. Example: 1080 px at density 2.75
     * gives 392.7, which the cast makes 392.
     */
    private AdSize createAdSize() {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static HomeBannerAd getInstance() {
        if (instance == null)
            instance = new HomeBannerAd();
        return instance;
    }

    private void loadAd() {
        // The size is applied before loadAd, since the AdView needs a size and ad unit set before
        // it requests an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adMobView.setAdSize(adSize);
        adMobView.loadAd(adRequest);


    }

    /**
     * Must be called after the Activity's setContentView so both container lookups find views;
     * each call adds a fresh AdView to the frame.
     */
    public void setup(Activity act) {
        activity = act;
        admobContainer = activity.findViewById(R.id.flAdmob);
        adMobView = new AdView(act);
        adMobView.setAdUnitId(act.getString(R.string.admob_home_banner_id));
        admobContainer.addView(adMobView);

        startAppContainer = activity.findViewById(R.id.startapp_home_banner_container);


        // The request is started on this line, and the listener is attached on the next.
        loadAd();
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // fall back to a StartApp banner
                admobContainer.setVisibility(View.GONE);
                // A new Banner is created and added on every failure callback, so each further
                // failure on this AdView adds another one.
                startAppBanner = new Banner(activity);
                startAppContainer.addView(startAppBanner);
                startAppBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        startAppBanner.showBanner();
                        startAppContainer.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        // If the fallback also fails, both containers end up hidden.
                        startAppContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onImpression(View view) {

                    }

                    @Override
                    public void onClick(View view) {

                    }
                });
                super.onAdFailedToLoad(adError);
            }


            @Override
            public void onAdLoaded() {
                // show the AdMob banner and hide the StartApp one
                admobContainer.setVisibility(View.VISIBLE);
                // The fallback container is hidden even if it was never filled, so only the AdMob
                // banner shows.
                startAppContainer.setVisibility(View.GONE);

                super.onAdLoaded();
            }
        });


    }
}
