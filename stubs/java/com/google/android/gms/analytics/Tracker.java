// Stand-in for Google Analytics' Tracker: each hit gets the tracker's id and screen name and is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("tid", trackingId);
        params.put("cd", screenName);
        Log.i("Analytics", "hit " + params);
    }
}
