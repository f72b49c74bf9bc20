// Stand-in for Google Cast's MediaInfo: what would be cast (no cast device is ever present).
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    /** The item as a bundle, as the cast controller screen takes it. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("contentType", contentType);
        bundle.putInt("streamType", streamType);
        if (metadata != null) {
            Bundle meta = new Bundle(metadata.strings);
            meta.putInt("mediaType", metadata.mediaType);
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : metadata.images) images.add(image.getUrl().toString());
            meta.putStringArrayList("images", images);
            bundle.putBundle("metadata", meta);
        }
        return bundle;
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        /**
         * Nothing is checked here, so a missing content type passes and the stream type stays 0;
         * Cast's build throws IllegalArgumentException for these instead.
         */
        public MediaInfo build() {
            return info;
        }
    }
}
