// Stand-in for the StartApp SDK's banner view: a small offline replacement that never fills.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private BannerListener bannerListener;

    public Banner(Activity activity) {
        super(activity);
        // No ad service here: report "no fill" to whichever listener is set when this runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerListener listener = bannerListener;
                if (listener != null) listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }
}
