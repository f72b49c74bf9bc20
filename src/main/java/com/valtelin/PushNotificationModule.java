/*
 * React Native module "notification" that exposes MyService._postId to JavaScript. getType hands
 * it to a callback, or false when it is unset or empty; emptyPostId clears it; sendMessage emits
 * it as a "getPostId" device event. The constructor registers a local broadcast receiver for
 * "notificationTypeUpdate", the action MyService.sendMessage sends, but that receiver only logs.
 */
package com.valtelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ContextBaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class PushNotificationModule extends ContextBaseJavaModule {

    /**
     * Kept so that sendMessage can reach the JavaScript event emitter.
     */
    private final ReactApplicationContext reactContext;

    public PushNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Notif", "Recieved");
            }
        };

        // Listens on the app-wide LocalBroadcastManager; on receipt it logs only and does not
        // forward the post id.
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(mMessageReceiver, new IntentFilter("notificationTypeUpdate"));

    }

    public void sendMessage() {
        try {
            Log.d("MyMessagingService.TYPE", MyService._postId);
            // JavaScript receives the value through a listener on the "getPostId" device event;
            // any exception is logged instead of thrown.
            this.reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("getPostId", MyService._postId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Broadcast_messagee", e.getMessage());
        }
    }

    @ReactMethod
    public void getType(Callback successCallback) {
        // String concatenation renders a null id as "null", so this log works even when nothing is
        // set.
        Log.d("POSSTID", MyService._postId + "nothing");
        try {
            Log.d("Intent_Result_getType", MyService._postId);
            // An empty string counts as unset, just like null.
            if (MyService._postId == null || MyService._postId.isEmpty()) {
                successCallback.invoke(false);
            } else {
                successCallback.invoke(MyService._postId);
            }
        } catch (Exception e) {
            Log.e("JSON", e.getMessage());
            successCallback.invoke(false);
        }
    }

    @ReactMethod
    public void emptyPostId() {
        MyService.set_postId();
    }


    /**
     * JavaScript reaches this module as NativeModules.notification.
     */
    @NonNull
    @Override
    public String getName() {
        return "notification";
    }
}
