// Stand-in for the Cast Companion Library's VideoCastConsumer: cast events a screen listens to.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public interface VideoCastConsumer {
    void onCastAvailabilityChanged(boolean castPresent);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);
}
