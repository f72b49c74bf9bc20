// Stand-in for Google Cast's MediaMetadata: the texts and images of a cast item.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    final int mediaType;
    final Bundle strings = new Bundle();
    final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Any key is taken here; Cast throws IllegalArgumentException when a known key holds another
     * type.
     */
    public void putString(String key, String value) {
        strings.putString(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
