// Stand-in for the AdMob SDK's load error: a small offline replacement; the app reads nothing from it.
package com.google.android.gms.ads;

public class LoadAdError {
}
