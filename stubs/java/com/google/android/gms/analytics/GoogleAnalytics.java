// Stand-in for Google Analytics: makes trackers whose hits are logged and sent nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Hits are never dispatched here. */
    public void setLocalDispatchPeriod(int seconds) {
    }
}
