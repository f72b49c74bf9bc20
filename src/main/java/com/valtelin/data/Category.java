/*
 * Describes a news category as a list item with a local id, remote id, default flag, sort number
 * and its own headline list. Its title is the category name, and it sorts by sortNumber.
 */
package com.valtelin.data;

import com.valtelin.utils.BaseAdapterItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements BaseAdapterItem {
	public int _id = 0;
	public int remoteID = 0;
	public int isDefault = 0;
	public int sortNumber = 0;
	public String name = null;
	/**
	 * A separate monitor object paired by name with headlineList.
	 */
	public Object lockHeadlineList = new Object();
	public ArrayList<Report> headlineList = new ArrayList<Report>();
	public boolean isFirst = true;
	public boolean isSelected = false;

	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		this.name = title;
	}

	public int getType() {
		// Reports type 0 rather than one of the Settings data-type constants.
		return 0;
	}

	public String getBitmapUrl() {
		return null;
	}

	public int getRemoteID() {
		return remoteID;
	}

	public int getSortID() {
		return sortNumber;
	}

	public void update(BaseAdapterItem from) {
		
	}

	public void populateObject(JSONObject jsonObject) throws JSONException {
		
	}
}
