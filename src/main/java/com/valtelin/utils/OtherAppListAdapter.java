/*
 * Lists the other apps, one row per AppsData, inflated from the given layout. That layout must
 * hold a NetworkImageView with id thumbnail and TextViews with ids title and app_about.
 */
package com.valtelin.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.AppData;
import com.valtelin.R;

import java.util.List;

/**
 * A row per app: its logo, loaded through AppData.imageLoader with the placeholder meanwhile, its
 * name and its about text.
 */
public class OtherAppListAdapter extends ArrayAdapter<AppsData> {
	private int itemLayout;
	private int placeholderResId;

	public OtherAppListAdapter(Context context, int itemLayout, List<AppsData> items, int placeholderResId) {
		// ArrayAdapter also receives the layout, but getView inflates itemLayout itself and never
		// calls the superclass.
		super(context, itemLayout, items);
		this.itemLayout = itemLayout;
		this.placeholderResId = placeholderResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = View.inflate(getContext(), itemLayout, null);
		}
		AppsData app = getItem(position);

		NetworkImageView logo = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
		// The same placeholder shows while the logo loads and again when loading fails.
		logo.setDefaultImageResId(placeholderResId);
		logo.setErrorImageResId(placeholderResId);
		logo.setImageUrl(app.getThumbUrl(), AppData.imageLoader);

		TextView name = (TextView) convertView.findViewById(R.id.title);
		name.setTypeface(AppData.gothic720_typeface(getContext()));
		name.setText(app.getAppName());
		((TextView) convertView.findViewById(R.id.app_about)).setText(app.getAbout());
		return convertView;
	}
}
