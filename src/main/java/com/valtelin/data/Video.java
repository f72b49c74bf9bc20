/*
 * Describes one video as a list item with stream URL, duration, thumbnail and date. Its reported
 * type defaults to a bulletin video and can be changed with setType.
 */
package com.valtelin.data;

import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements BaseAdapterItem {
	public int _id = 0;
	public int remoteID = 0;
	public String title = null;
	public String urlStream = null;
	public String duration = null;
	public String thumbURL = null;
	public Date date = null;
	/**
	 * Returned by getType, so one class can stand for different item types in an adapter.
	 */
	private int _type = Settings.DATA_TYPE_BULLETIN_VIDEO;
	public int showID = 0;

	public boolean hasThumbnail() {
		return !Utils.isStringEmpty(thumbURL);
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
		return thumbURL;
	}

	public String getDate() {
		// Gives a two-digit day, an English three-letter month and a two-digit year, for example
		// "07 Mar 09" style; a null date gives "".
		SimpleDateFormat myDateFormat = new SimpleDateFormat("dd MMM yy", Locale.US);
		return (date != null) ? myDateFormat.format(date) : "";
	}

	@Override
	public int getType() {
		return _type;
	}

	public void setType(int mType) {
		_type = mType;
	}

	@Override
	public int getRemoteID() {
		// Returns 0 whatever remoteID holds; getSortID is likewise fixed at 0.
		return 0;
	}

	@Override
	public int getSortID() {
		return 0;
	}

	@Override
	public void update(BaseAdapterItem from) {
		
	}

	@Override
	public void populateObject(JSONObject jsonObject) throws JSONException {
		
	}
}
