package com.seldevan.scancard.ethio.telecom.ads;

import android.app.Activity;

import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Shared StartApp interstitial for the main screen.
 */
public class InterstitialManager {
    private static InterstitialManager instance;
    private StartAppAd startAppAd;

    public static InterstitialManager getInstance() {
        if (instance == null)
            instance = new InterstitialManager();
        return instance;
    }

    public void load(Activity activity) {
        startAppAd = new StartAppAd(activity);
        startAppAd.loadAd();
    }

    /**
     * Shows the ad when one has loaded. Returns whether it was shown.
     */
    public boolean showIfReady() {
        if (startAppAd != null && startAppAd.isReady()) {
            startAppAd.showAd();
            return true;
        }
        return false;
    }
}
