// Stand-in for the StartApp SDK's 300x250 banner view: a small offline replacement that never fills.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {
    public Mrec(Activity activity) {
        super(activity);
    }

    public void loadAd() {
        // Nothing fills offline; the view stays empty.
    }
}
