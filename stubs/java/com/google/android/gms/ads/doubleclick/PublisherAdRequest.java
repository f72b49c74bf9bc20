// Stand-in for Google Mobile Ads' PublisherAdRequest: holds the network extras of a request.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<AdMobExtras> extras;

    private PublisherAdRequest(List<AdMobExtras> extras) {
        this.extras = extras;
    }

    public static final class Builder {
        private final List<AdMobExtras> extras = new ArrayList<>();

        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            extras.add(networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(extras);
        }
    }
}
