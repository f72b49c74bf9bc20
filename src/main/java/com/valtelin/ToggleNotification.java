/*
 * React Native module "ToggleNotification" that lets JavaScript switch push notifications on or
 * off and choose a language. It does this by subscribing to the FCM topic "all_urdu" when the
 * language is "urdu" and to "all" otherwise, reporting the result through a callback. The static
 * _showNotification flag it sets is the one MyService checks before posting. setLanguage saves the
 * language in the "language" preferences that MyService reads. When notifications are on, it also
 * moves the subscription to the new topic, subscribing first and unsubscribing second.
 */
package com.valtelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ContextBaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.messaging.FirebaseMessaging;

import javax.annotation.Nonnull;

public class ToggleNotification extends ContextBaseJavaModule {

    /**
     * Starts true, so notifications show until JavaScript turns them off. Being static, it returns
     * to true whenever the process restarts.
     */
    public static Boolean _showNotification = true;

    private final ReactApplicationContext reactContext;


    /**
     * The given context is wrapped in a new ReactApplicationContext that is used only for
     * SharedPreferences in setLanguage.
     */
    public ToggleNotification(Context reactContext) {
        super(reactContext);
        this.reactContext = new ReactApplicationContext(reactContext);
    }

    @ReactMethod
    public void toggleNotification(Boolean show, String lang, Callback successCallback) {

        Log.d("NOTIFICATION", show + "");
        // Set before the topic task finishes, so MyService follows the new choice even if the
        // subscription change fails.
        _showNotification = show;
        if (show) {
            // Exact, case-sensitive match: every other value, such as "Urdu", uses "all". lang
            // must be non-null.
            if (lang.equals("urdu")) {
                FirebaseMessaging.getInstance().subscribeToTopic("all_urdu").addOnCompleteListener(task -> {
                    // The callback is invoked exactly once, with true or false, when the task
                    // completes.
                    if (task.isSuccessful()) {
                        successCallback.invoke(true);
                        Log.e("SUB", "LANG " + lang + ", Subscribed all_urdu");
                    } else {
                        successCallback.invoke(false);
                        Log.e("SUB_ERR", "LANG " + lang + ", Cant Subscribe");
                    }
                });
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        successCallback.invoke(true);
                        Log.e("SUB", "LANG " + lang + ", Subscribed all");
                    } else {
                        successCallback.invoke(false);
                        Log.e("SUB_ERR", "LANG " + lang + ", Cant Subscribe");

                    }
                });
            }

        } else {
            // Only the selected language's topic is dropped; a subscription to the other topic is
            // left as it is.
            if (lang.equals("urdu")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("all_urdu").addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        successCallback.invoke(true);
                        Log.e("UNSUB", "LANG " + lang + ", Unsubscribed all_urdu");
                    } else {
                        successCallback.invoke(false);
                        Log.e("UNSUB_ERR", "LANG " + lang + "Cant Unsub");
                    }
                });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("all").addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        successCallback.invoke(true);
                        Log.e("UNSUB", "LANG " + lang + ", Unsubscribed all");
                    } else {
                        successCallback.invoke(false);
                        Log.e("UNSUB_ERR", "LANG " + lang + "Cant Unsub");
                    }
                });
            }
        }
    }

    @ReactMethod
    public void setLanguage(String lang, Callback successCallBack) {
        try {
            Log.e("SHARED_PREF", lang + "KKKKKKKK");
            // The same file and key that MyService.onMessageReceived reads.
            SharedPreferences.Editor editor = reactContext.getSharedPreferences("language", Context.MODE_PRIVATE).edit();
            editor.putString("lang", lang);
            editor.apply();
            // apply queues the write, and commit then writes the same edit synchronously, so the
            // value is on disk once this returns.
            editor.commit();
            // With notifications off, only the stored language changes and the callback is not
            // invoked at all.
            if (_showNotification) {
                if (lang.equals("urdu")) {
                    // Subscribing before unsubscribing avoids a gap with no topic. If the
                    // subscribe fails, the old topic stays and false is returned; if the
                    // unsubscribe fails, the device stays in both topics and false is returned.
                    FirebaseMessaging.getInstance().subscribeToTopic("all_urdu").addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("all").addOnCompleteListener(task2 -> {
                                if (task2.isSuccessful()) {
                                    Log.e("CHNG_LNG", "Subscribed to all_urdu");
                                    successCallBack.invoke(true);
                                } else {
                                    Log.e("CHNG_LNG", "cant subscribe to all_urdu");
                                    successCallBack.invoke(false);
                                }
                            });
                        } else {
                            Log.e("CHNG_LNG", "cant subscribe to all_urdu");
                            successCallBack.invoke(false);
                        }
                    });

                } else {
                    // Mirrors the branch above for any non-"urdu" language: it joins "all" first
                    // and then leaves "all_urdu".
                    FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("all_urdu").addOnCompleteListener(task2 -> {
                                if (task2.isSuccessful()) {
                                    Log.e("CHNG_LNG", lang + " Subscribed to all");
                                    successCallBack.invoke(true);
                                } else {
                                    Log.e("CHNG_LNG", "Cant Subscribe to all");
                                    successCallBack.invoke(false);
                                }
                            });
                        } else {
                            Log.e("CHNG_LNG", "Cant Subscribe to all");
                            successCallBack.invoke(false);
                        }
                    });

                }
            }
        } catch (Exception e) {
            // An exception, for example from a null lang, is only logged, and the callback is not
            // invoked.
            Log.e("SHARED_PREF", e.getMessage());
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "ToggleNotification";
    }
}
