// Stand-in for the StartApp SDK's interstitial ad: a small offline replacement that never fills.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
        // Nothing to keep offline.
    }

    public static void disableSplash() {
    }

    public void loadAd() {
        // Nothing to load offline.
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
