package com.seldevan.scancard.ethio.telecom.ads;

/**
 * Shared ad state across the screens.
 */
public class AdCounter {
    // Screen openings counted by the settings and tool screens
    public static int count;
    // Set once the main screen has used its interstitial chance
    public static boolean skipNext;
    // Set right before a screen switch that may show an interstitial
    public static boolean interstitialPending;

    private AdCounter() {
    }
}
