package com.valtelin.live;

import com.android.volley.toolbox.ImageLoader;

/**
 * What the live stream pages need from their activity.
 */
public interface LiveActivityInterface {
	/**
	 * May return null, in which case the app's image loader is used.
	 */
	public ImageLoader getImageLoader();

	/**
	 * The branding image shown on the page, or null for none.
	 */
	public String getBrandingURL();

	public void playLive();
}
