// Stand-in for Google Mobile Ads' PublisherInterstitialAd: every load ends in no fill, reported on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i("Ads", "no fill for interstitial " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /**
     * Fixed at false, unlike Google Mobile Ads, where it turns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i("Ads", "show() without a loaded interstitial");
    }
}
