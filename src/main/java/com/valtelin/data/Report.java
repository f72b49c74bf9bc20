/*
 * Models one news report. It can be passed between components as a Parcelable, shown as a list
 * item, and filled from a JSON object. populateObject reads the server fields, and update copies
 * content from a newer Report onto this one. getHash digests the content fields so two versions of
 * a report can be compared.
 */
package com.valtelin.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Report implements Parcelable, BaseAdapterItem {
	public int _id = 0;
	public int _favId = 0;
	public int catID = -1;
	public int remoteID = 0;
	public int sortID = 0;
	public int commentCount = 0;
	public String mode = "";
	public String title = null;
	public String details = null;
	public String absoluteURL = null;
	public String smallBitmapURL = null;
	public String topBitmapURL = null;
	public String location = null;
	public String hash = null;

	/**
	 * Private constructor used by CREATOR
	 * 
	 * @param in
	 */
	private Report(Parcel in) {
		// The read order must mirror writeToParcel field by field. _id and _favId are not parceled
		// and come back as 0.
		remoteID = in.readInt();
		catID = in.readInt();
		sortID = in.readInt();
		commentCount = in.readInt();
		title = in.readString();
		details = in.readString();
		topBitmapURL = in.readString();
		smallBitmapURL = in.readString();
		absoluteURL = in.readString();
		location = in.readString();
		mode = in.readString();
		hash = in.readString();
	}

	public Report() {
		
	}

	public boolean hasThumbnail() {
		return !Utils.isStringEmpty(smallBitmapURL);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getBitmapUrl() {
		return smallBitmapURL;
	}

	@Override
	public int getType() {
		return Settings.DATA_TYPE_REPORT;
	}
	
	@Override
	public int getRemoteID() {
		return remoteID;
	}

	@Override
	public int getSortID() {
		return sortID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
		@Override
		public Report createFromParcel(Parcel in) {
			return new Report(in);
		}

		@Override
		public Report[] newArray(int size) {
			return new Report[size];
		}
	};

	public String getHash() {
		// Joins sortID, commentCount and the text fields with ", " and takes their MD5. remoteID,
		// catID, _id and hash are excluded, so they do not change the digest.
		String text = Utils.joinStr(new String[] {
				Integer.toString(sortID),
				Integer.toString(commentCount),
				title, 
				details,
				topBitmapURL,
				smallBitmapURL,
				absoluteURL,
				location,
				mode}, ", ");
		return Utils.md5(text);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(remoteID);
		dest.writeInt(catID);
		dest.writeInt(sortID);
		dest.writeInt(commentCount);
		dest.writeString(title);
		dest.writeString(details);
		dest.writeString(topBitmapURL);
		dest.writeString(smallBitmapURL);
		dest.writeString(absoluteURL);
		dest.writeString(location);
		dest.writeString(mode);
		dest.writeString(hash);
	}

	@Override
	public void update(BaseAdapterItem from) {
		// The argument must be a Report or the cast throws ClassCastException. remoteID, _id,
		// _favId and hash are not copied.
		Report report = (Report)from;
		catID = report.catID;
		sortID = report.sortID;
		commentCount = report.commentCount;
		title = report.title;
		details = report.details;
		topBitmapURL = report.topBitmapURL;
		smallBitmapURL = report.smallBitmapURL;
		absoluteURL = report.absoluteURL;
		location = report.location;
		mode = report.mode;
	}

	@Override
	public void populateObject(JSONObject jsonObject) throws JSONException {
		// title, thumb_small, thumb_top and location are required; a missing key throws
		// JSONException out of this method.
		title = jsonObject.getString("title");
		smallBitmapURL = Utils.buildMediaURL(jsonObject.getString("thumb_small"));
		topBitmapURL = Utils.buildMediaURL(jsonObject.getString("thumb_top"));
		location = jsonObject.getString("location");
		// A missing "category" key is swallowed, so catID stays at its current value (-1 by
		// default). A value such as " 12 " is trimmed and becomes 12.
		try {
			if (!Utils.isStringEmpty(jsonObject.getString("category"))) {
				catID = Integer.parseInt(jsonObject.getString("category").trim());
			}
		} catch (JSONException e) {
			
		}

		// "id" is required; an empty value leaves remoteID unchanged.
		if (!Utils.isStringEmpty(jsonObject.getString("id"))) {
			remoteID = Integer.parseInt(jsonObject.getString("id"));
		}

		// Optional keys that are absent or empty keep the current field values.
		if (jsonObject.has("position") && !Utils.isStringEmpty(jsonObject.getString("position"))) {
			sortID = Integer.parseInt(jsonObject.getString("position"));
		}

		if (jsonObject.has("mode") && !Utils.isStringEmpty(jsonObject.getString("mode"))) {
			mode = jsonObject.getString("mode");
		}

		if (jsonObject.has("absolute_url") && !Utils.isStringEmpty(jsonObject.getString("absolute_url"))) {
			absoluteURL = jsonObject.getString("absolute_url");
		}
		
		if (jsonObject.has("comment_count")) {
			// Only presence is checked, so an empty or non-numeric value throws
			// NumberFormatException.
			commentCount = Integer.parseInt(jsonObject.getString("comment_count"));
		}
		
		if (jsonObject.has("details")) {
			try {
				// Reads details from a fresh parse of this object's text; a parse failure is
				// logged and details stays unchanged.
				JSONObject detail = new JSONObject(jsonObject.toString());
				details = detail.getString("details");
			} catch (JSONException e) {
				Log.i("SNR", "Error parsing response");
				e.printStackTrace();
			}
		}
	}
}
