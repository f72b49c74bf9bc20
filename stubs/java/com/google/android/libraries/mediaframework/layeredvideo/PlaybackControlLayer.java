// Stand-in for the Google Media Framework's PlaybackControlLayer: its fullscreen callback, as this app calls it.
package com.google.android.libraries.mediaframework.layeredvideo;

public class PlaybackControlLayer {
    public interface FullscreenCallback {
        void onGoToFullscreen(String tag);

        void onReturnFromFullscreen(String tag);
    }
}
