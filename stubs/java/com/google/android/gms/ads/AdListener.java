// Stand-in for Google Mobile Ads' AdListener: callbacks of an ad; no ad is ever served here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
