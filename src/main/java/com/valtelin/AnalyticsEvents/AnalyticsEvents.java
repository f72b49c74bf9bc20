/*
 * Bridges React Native JavaScript to Firebase Analytics and to the app's package metadata. The
 * logEvent method matches three keys without regard to case and sends them as fixed event names.
 * Any other key becomes both the event name and its parameter key. The checkAppVersion method
 * reads the installed version name and passes it to a JavaScript callback.
 */
package com.valtelin.AnalyticsEvents;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.analytics.FirebaseAnalytics;

import javax.annotation.Nonnull;

public class AnalyticsEvents extends ReactContextBaseJavaModule {

  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Static, so each new module instance overwrites it, and both methods use whichever context was
   * set last.
   */
  private static ReactApplicationContext reactContext;

  public AnalyticsEvents(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void logEvent(String eventKey, String eventValue) {
    // Any exception here, such as a null eventKey, is caught below and only logged, so JavaScript
    // gets no error.
    try {
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(reactContext);
      String event = eventKey;
      Bundle params = new Bundle();

      if (eventKey.equalsIgnoreCase("HOMEPAGE")) {
        params.putString("HOMEPAGE", "HOMEPAGE");
        mFirebaseAnalytics.logEvent("HOMEPAGE", params);
      } else if (eventKey.equalsIgnoreCase("DETAILSPAGE")) {
        // For example, key "detailspage" with value "42" logs DETAILS_PAGE with POST_ID set to
        // "42".
        params.putString("POST_ID", eventValue);
        mFirebaseAnalytics.logEvent("DETAILS_PAGE", params);
      } else if (eventKey.equalsIgnoreCase("LIVEPLAYERPAGE")) {
        params.putString("LIVEPLAYERPAGE", "LIVEPLAYERPAGE");
        mFirebaseAnalytics.logEvent("LIVEPLAYERPAGE", params);
      } else {
        // Any other key is sent as an event of its own name, carrying its value.
        params.putString(eventKey, eventValue);
        mFirebaseAnalytics.logEvent(eventKey, params);
      }
      Log.d("EVENTLOGGED ==> ", event);
    } catch (Exception e) {
      Log.d("ANALYTICSCHECK", e.getMessage());
    }
  }

  @ReactMethod
  public void checkAppVersion(Callback successCallback) {
    PackageInfo pInfo;
    try {
      pInfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(), 0);
      String version = pInfo.versionName;
      successCallback.invoke(version);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Nonnull
  @Override
  public String getName() {
    // JavaScript reaches this module as "AnalyticsEvent", without the trailing s of the class
    // name.
    return "AnalyticsEvent";
  }

}
