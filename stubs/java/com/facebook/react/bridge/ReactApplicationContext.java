// Stand-in for React Native's ReactApplicationContext: wraps an Android context; events emitted to JavaScript are kept and logged.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    /** The events emitted to JavaScript, each as "name: data". */
    public final List<String> events = new ArrayList<>();
    private final RCTDeviceEventEmitter emitter = (name, data) -> {
        events.add(name + ": " + data);
        Log.i("ReactNative", "event " + name + ": " + data);
    };

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /** Only the device event emitter is served here. */
    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(emitter);
    }
}
