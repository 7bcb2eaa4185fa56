// Stand-in for the AdMob SDK's initialization listener: a small offline replacement.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
