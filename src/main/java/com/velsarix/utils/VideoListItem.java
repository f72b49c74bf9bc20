/*
 * An immutable record of one video's metadata that can be passed between Android components in a
 * Parcel. writeToParcel flattens the fields in a fixed order, and the private Parcel constructor
 * reads them back in that same order. CREATOR is the hook the platform calls to rebuild an item,
 * or an array of items, from a Parcel.
 */
package com.velsarix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoListItem implements Parcelable {

    public final String title;
    public final String showName;
    public final String url;
    public final String date;
    public final String duration;
    public final String absoluteURL;
    public final String description;
    public final String remoteID;
    public final boolean castEnable;
    public final String prerollTag;
    public final String castWallPaper;


    /**
     * The parameters take description before absoluteURL, unlike the field declarations, so
     * positional callers must follow this order.
     */
    public VideoListItem(String remoteID, String title, String showName, String url,
                         String date, String duration, String description, String absoluteURL, String prerollTag, String castWallPaper, boolean castEnable) {
        this.remoteID = remoteID;
        this.title = title;
        this.showName = showName;
        this.url = url;
        this.date = date;
        this.duration = duration;
        this.absoluteURL = absoluteURL;
        this.description = description;
        this.prerollTag = prerollTag;
        this.castWallPaper = castWallPaper;
        this.castEnable = castEnable;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout: remoteID, title, showName, url, date, duration,
        // description, absoluteURL, prerollTag, castWallPaper, then the flag. Any change here must
        // also be made in the private constructor, or every later field is read from the wrong
        // slot.
        dest.writeString(remoteID);
        dest.writeString(this.title);
        dest.writeString(this.showName);
        dest.writeString(this.url);
        dest.writeString(this.date);
        dest.writeString(this.duration);
        dest.writeString(this.description);
        dest.writeString(this.absoluteURL);
        dest.writeString(this.prerollTag);
        dest.writeString(castWallPaper);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (castEnable ? 1 : 0));
    }

    private VideoListItem(Parcel in) {
        this.remoteID = in.readString();
        this.title = in.readString();
        this.showName = in.readString();
        this.url = in.readString();
        this.date = in.readString();
        this.duration = in.readString();
        this.description = in.readString();
        this.absoluteURL = in.readString();
        this.prerollTag = in.readString();
        this.castWallPaper = in.readString();
        // Any nonzero byte reads back as true, so a written 1 becomes true and a 0 becomes false.
        this.castEnable = in.readByte() != 0;

    }

    public static final Parcelable.Creator<VideoListItem> CREATOR = new Parcelable.Creator<VideoListItem>() {
        public VideoListItem createFromParcel(Parcel in) {
            return new VideoListItem(in);
        }

        // The returned array has the requested length, and every slot starts as null.
        public VideoListItem[] newArray(int size) {
            return new VideoListItem[size];
        }
    };
}
