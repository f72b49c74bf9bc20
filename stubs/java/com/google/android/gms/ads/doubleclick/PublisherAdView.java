// Stand-in for Google Mobile Ads' PublisherAdView: a banner that is never filled, so it shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i("Ads", "no fill for banner " + adUnitId + " " + request.extras);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        removeAllViews();
    }
}
