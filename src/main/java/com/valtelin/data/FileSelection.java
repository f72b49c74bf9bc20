/*
 * Describes a file picked by the user as a list item: name, type label, path and an in-memory
 * thumbnail. The owning Context and an optional result Intent travel with it.
 */
package com.valtelin.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSelection implements BaseAdapterItem {
	public String fileName;
	public String fileType;
	public String filePath;
	public Bitmap thumbnail;

	public Context parent = null;
	public Intent data = null;

	public FileSelection(Context context) {
		parent = context;
	}

	public Bitmap getBitmap(Context context) {
		return thumbnail;
	}

	public String getTitle() {
		return fileName;
	}

	public void setBitmap(Context context, Bitmap bitmap) {
		thumbnail = bitmap;
	}

	/**
	 * Stores its argument as filePath, so getTitle still returns fileName.
	 */
	public void setTitle(String fPath) {
		filePath = fPath;
	}

	public int getType() {
		return Settings.DATA_TYPE_FILESELECTION;
	}

	public boolean isImage() {
		// The type label is compared case-insensitively with "Photo". A null fileType makes this
		// throw NullPointerException.
		return fileType.equalsIgnoreCase("Photo");
	}

	@Override
	public void update(BaseAdapterItem from) {
		
	}

	@Override
	public void populateObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public int getRemoteID() {
		// Always 0, as is getSortID, so these items carry no remote identity or order.
		return 0;
	}

	@Override
	public int getSortID() {
		return 0;
	}

	@Override
	public String getBitmapUrl() {
		return null;
	}
}
