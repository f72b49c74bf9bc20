// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions are kept and logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /** The topics this device is subscribed to. */
    public final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any topic name is accepted here; Firebase rejects names outside its allowed character
        // set with IllegalArgumentException.
        topics.add(topic);
        Log.i("FCM", "subscribed to " + topic + ", topics " + topics);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FCM", "unsubscribed from " + topic + ", topics " + topics);
        return Tasks.forResult(null);
    }
}
