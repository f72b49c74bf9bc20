/*
 * Describes a TV show as a list item: its name, description, logo and wallpaper URLs, and a list
 * of its videos.
 */
package com.valtelin.data;

import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Settings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Show implements BaseAdapterItem {
	public int _id = 0;
	public String name = null;
	public int sortID = 0;
	public int remoteID = 0;
	public String about = null;
	public boolean iActivated = false;
	public String urlLogo = null;
	public String urlWallpaper = null;
	public ArrayList<Video> videoList = new ArrayList<Video>();

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public void setTitle(String title) {
		name = title;
	}

	@Override
	public String getBitmapUrl() {
		// The logo is the image drawn for this item; urlWallpaper is not returned here.
		return urlLogo;
	}

	@Override
	public int getType() {
		return Settings.DATA_TYPE_SHOW_LOGO;
	}

	@Override
	public int getRemoteID() {
		// Returns 0 rather than the remoteID field, and getSortID likewise returns 0 rather than
		// sortID.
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
