package com.valtelin.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interface for the items shown by the advancelist adapter.
 * 
 */
public interface BaseAdapterItem {

	/**
	 * The list adapter renders the title as HTML.
	 */
	public String getTitle();

	public void setTitle(String title);

	public int getSortID();

	/**
	 * The list adapter sizes thumbnails by type: 1, 2 to 5, others untouched.
	 */
	public int getType();

	public String getBitmapUrl();

	void populateObject(JSONObject obj) throws JSONException;

	public int getRemoteID();

	public abstract void update(BaseAdapterItem obj);

}
