package com.seldevan.scancard.ethio.telecom.ads;

import android.app.Activity;

import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Shared StartApp interstitial for the settings screen.
 */
public class SettingsInterstitialAd {
    private static SettingsInterstitialAd instance;
    private StartAppAd startAppAd;

    public static SettingsInterstitialAd getInstance() {
        if (instance == null)
            instance = new SettingsInterstitialAd();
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
