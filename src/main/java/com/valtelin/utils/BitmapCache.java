package com.valtelin.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache of the image loader; its size and each bitmap's are counted in kilobytes.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapCache(int maxSizeKB) {
		super(maxSizeKB);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
