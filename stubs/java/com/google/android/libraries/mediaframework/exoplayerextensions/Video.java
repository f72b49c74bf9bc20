// Stand-in for the Google Media Framework's Video: a URL and the kind of stream it is.
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {
    public enum VideoType { HLS, MP4 }

    private final String url;
    private final VideoType videoType;

    public Video(String url, VideoType videoType) {
        this.url = url;
        this.videoType = videoType;
    }

    public String getUrl() {
        return url;
    }

    public VideoType getVideoType() {
        return videoType;
    }
}
