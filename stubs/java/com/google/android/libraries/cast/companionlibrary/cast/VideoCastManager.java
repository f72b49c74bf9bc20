// Stand-in for the Cast Companion Library's VideoCastManager: no cast device is ever present, so no session starts and no consumer is ever called.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;

public final class VideoCastManager {
    private static VideoCastManager instance;

    public static synchronized VideoCastManager getInstance() {
        if (instance == null) instance = new VideoCastManager();
        return instance;
    }

    public void reconnectSessionIfPossible(int timeoutSeconds) {}

    public void addVideoCastConsumer(VideoCastConsumer consumer) {}

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {}

    public void incrementUiCounter() {}

    public void decrementUiCounter() {}

    /** No route is ever found, so the button stays hidden. */
    public void addMediaRouterButton(View button) {
        button.setVisibility(View.INVISIBLE);
    }

    /** Volume keys go to a device only while casting. */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        return false;
    }

    public void startVideoCastControllerActivity(Context context, Bundle mediaWrapper, int position, boolean shouldStart) {
        Log.w("Cast", "no cast device to play " + mediaWrapper);
    }
}
