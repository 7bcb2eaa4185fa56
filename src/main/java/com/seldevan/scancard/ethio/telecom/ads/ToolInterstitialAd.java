package com.seldevan.scancard.ethio.telecom.ads;

import android.app.Activity;

import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Shared StartApp interstitial for the tool screen.
 */
public class ToolInterstitialAd {
    private static ToolInterstitialAd instance;
    private StartAppAd startAppAd;

    public static ToolInterstitialAd getInstance() {
        if (instance == null)
            instance = new ToolInterstitialAd();
        return instance;
    }

    public void load(Activity activity) {
        startAppAd = new StartAppAd(activity);
        startAppAd.loadAd();
    }

    /**
     * Shows the ad only when it has loaded and a screen switch asked for it. The request is
     * cleared either way.
     */
    public void show() {
        if (startAppAd != null && startAppAd.isReady() && AdCounter.interstitialPending) {
            startAppAd.showAd();
        }
        AdCounter.interstitialPending = false;
    }
}
