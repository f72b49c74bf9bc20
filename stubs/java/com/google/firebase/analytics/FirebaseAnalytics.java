// Stand-in for Firebase Analytics: events are kept and logged, and sent nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** The events logged, each as its name and parameters. */
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        events.add(event);
        Log.i("FirebaseAnalytics", event);
    }
}
