/*
 * Static helpers that open the video player and report screen views to Google Analytics. playUrl
 * hands a VideoListItem and a live flag to ExoPlayerActivity as intent extras. trackScreen logs
 * the screen name and sends it through one tracker that getTracker creates lazily and keeps for
 * all later callers.
 */
package com.velsarix.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;

public class Util {

    public static void playUrl(Context context, VideoListItem item, boolean isLive) throws UnsupportedEncodingException {
        Intent intent = new Intent(context, ExoPlayerActivity.class);
        // The item travels as a Parcelable extra, so it is flattened by
        // VideoListItem.writeToParcel and rebuilt through its CREATOR.
        intent.putExtra("videoItem", item);
        intent.putExtra("live", isLive);
        context.startActivity(intent);
    }

    private static Tracker sTracker;

    public static Tracker getTracker(Context context) {
        // The first call builds the tracker from the ID string resource. Later calls return that
        // same tracker and ignore the context they pass.
        if (sTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            sTracker = analytics.newTracker(context.getResources().getString(R.string.google_analytics_id));
        }
        return sTracker;

    }


    public static void trackScreen(Context context, String screenName) {
        Log.i("GANTracker", "trackScreen: " + screenName);
        Tracker tracker = Util.getTracker(context);
        // The screen name stays set on the shared tracker, so this hit and any later ones carry it
        // until it is changed.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
