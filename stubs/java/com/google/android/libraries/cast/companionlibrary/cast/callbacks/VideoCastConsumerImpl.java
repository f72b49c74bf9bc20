// Stand-in for the Cast Companion Library's VideoCastConsumerImpl: a consumer that ignores every event.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl implements VideoCastConsumer {
    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {}

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {}
}
