// Stand-in for React Native's ContextBaseJavaModule: a module made with an Android context.
package com.facebook.react.bridge;

import android.content.Context;

public abstract class ContextBaseJavaModule implements NativeModule {
    public ContextBaseJavaModule(Context context) {
    }
}
