/*
 * Wraps a SimpleVideoPlayer so that a preroll interstitial comes before the content. play() either
 * starts the content, goes straight to it when there is no ad unit, or builds and loads the
 * interstitial once. The ad listener shows the ad when it loads and calls onAdDone when it fails
 * or closes. The adDone, paused and released flags link these paths, so an ad that ends after
 * pause() or release() does not start the content. Orientation changes are passed to the
 * fullscreen callback together with remoteID.
 */
package com.velsarix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.PlaybackControlLayer;
import com.google.android.libraries.mediaframework.layeredvideo.SimpleVideoPlayer;

import java.util.Map;

/**
 * Plays one video in a container: the preroll ad of the ad tag is requested first, and the content
 * plays once the ad is closed or none is served.
 */
public class ImaPlayer {

    private final Context context;
    private final SimpleVideoPlayer contentPlayer;
    /**
     * Only hidden here; it is exposed through getMediaRouteButton so the caller can show it.
     */
    private final Button mediaRouteButton;
    /**
     * Used as the interstitial's ad unit id; null or empty means no ad at all.
     */
    private final String adTagUrl;
    /**
     * Handed back to the fullscreen callback to say which video changes mode.
     */
    private final String remoteID;
    private final Map<String, Object> adParams;
    /** Only a player with fullscreen enabled reports orientation changes to its callback. */
    private final boolean fullscreenEnabled;
    private PlaybackControlLayer.FullscreenCallback fullscreenCallback;
    private PublisherInterstitialAd prerollAd;
    /**
     * adDone is set once and never cleared. paused holds off the content start when an ad ends.
     * released blocks any start made through onAdDone.
     */
    private boolean adDone, paused, released;

    public ImaPlayer(Context context, FrameLayout container, Video video, String videoTitle, String adTagUrl,
                     boolean isLive, String remoteID, Map<String, Object> adParams, boolean fullscreenEnabled) {
        this.context = context;
        this.adTagUrl = adTagUrl;
        this.remoteID = remoteID;
        this.adParams = adParams;
        this.fullscreenEnabled = fullscreenEnabled;
        // Live videos get a LIVE: prefix on their title.
        contentPlayer = new SimpleVideoPlayer(context, container, video, isLive ? "LIVE: " + videoTitle : videoTitle);
        // The route button stays hidden until a cast device is present.
        mediaRouteButton = new Button(context);
        mediaRouteButton.setText("Cast");
        mediaRouteButton.setVisibility(View.INVISIBLE);
        contentPlayer.addControl(mediaRouteButton);
    }

    public void setFullscreenCallback(PlaybackControlLayer.FullscreenCallback callback) {
        fullscreenCallback = callback;
    }

    public void setLogoImage(Drawable drawable) {
        contentPlayer.setLogoImage(drawable);
    }

    public View getMediaRouteButton() {
        return mediaRouteButton;
    }

    public SimpleVideoPlayer getContentPlayer() {
        return contentPlayer;
    }

    /** Requests the preroll ad on the first call; the content starts when the ad is done. */
    public void play() {
        // Cleared first, so an ad that ends later may start the content.
        paused = false;
        if (adDone) {
            contentPlayer.play();
        } else if (TextUtils.isEmpty(adTagUrl)) {
            onAdDone();
        } else if (prerollAd == null) {
            prerollAd = new PublisherInterstitialAd(context);
            prerollAd.setAdUnitId(adTagUrl);
            prerollAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad shows as soon as it loads; the content waits for onAdClosed.
                    prerollAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    onAdDone();
                }

                @Override
                public void onAdClosed() {
                    onAdDone();
                }
            });
            PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
            if (adParams != null) {
                Bundle extras = new Bundle();
                for (Map.Entry<String, Object> param : adParams.entrySet())
                    extras.putString(param.getKey(), String.valueOf(param.getValue()));
                request.addNetworkExtras(new AdMobExtras(extras));
            }
            prerollAd.loadAd(request.build());
        }
    }

    private void onAdDone() {
        adDone = true;
        // After pause() or release(), the ad's end only records adDone, and the next play() then
        // starts the content directly.
        if (!paused && !released) contentPlayer.play();
    }

    public void pause() {
        paused = true;
        contentPlayer.pause();
    }

    /** Goes on only when pause() stopped the player. */
    public void resume() {
        // A player that was never paused, or is already playing again, is left alone. Resuming
        // before the ad is done goes back through play(), which does not request a second ad.
        if (paused) play();
    }

    public void release() {
        released = true;
        contentPlayer.release();
    }

    /** Landscape goes fullscreen and portrait returns from it. */
    public void onImaPlayerConfigurationChange(int orientation) {
        // Does nothing without a callback, even when fullscreen was enabled.
        if (!fullscreenEnabled || fullscreenCallback == null) return;
        // Every orientation other than landscape, including undefined, counts as a return from
        // fullscreen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) fullscreenCallback.onGoToFullscreen(remoteID);
        else fullscreenCallback.onReturnFromFullscreen(remoteID);
    }
}
