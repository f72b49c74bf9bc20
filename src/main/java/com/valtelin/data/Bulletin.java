/*
 * Holds one bulletin: its date, its videos, and a list adapter built over its own item list.
 */
package com.valtelin.data;

import android.content.Context;

import com.valtelin.R;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseAdapterItem;

import java.util.ArrayList;
import java.util.Date;

public class Bulletin {
	public int placeholder = R.drawable.ic_placeholder_small;
	public Date date = null;
	public ArrayList<Video> videoList = new ArrayList<Video>();
	public AdvanceListAdapter customAdapter = null;
	public ArrayList<BaseAdapterItem> adapterList = null;

	public Bulletin(Context context, boolean drawOnUIThread) {
		adapterList = new ArrayList<BaseAdapterItem>();
		// Field initializers run before the constructor body, so placeholder already holds the
		// small placeholder drawable. The adapter receives the same adapterList instance.
		customAdapter = new AdvanceListAdapter(context, R.layout.video_item_layout, adapterList, placeholder, drawOnUIThread);
	}
}
