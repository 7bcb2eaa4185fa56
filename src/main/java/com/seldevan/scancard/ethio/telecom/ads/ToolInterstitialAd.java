package com.seldevan.scancard.ethio.telecom.ads;

/**
 * Shared StartApp interstitial for the tool screen. It works like the settings screen's one, with
 * an ad of its own.
 */
public class ToolInterstitialAd extends SettingsInterstitialAd {
    private static ToolInterstitialAd instance;

    public static ToolInterstitialAd getInstance() {
        if (instance == null)
            instance = new ToolInterstitialAd();
        return instance;
    }
}
