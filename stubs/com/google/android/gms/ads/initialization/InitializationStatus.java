// Stand-in for the AdMob SDK's initialization status: a small offline replacement.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
