/*
 * Backs the drawer's expandable list. Headers come from a list, and each header's entries come
 * from a map keyed by the header item itself. Rows are LinearLayouts built in code, holding an
 * icon TextView in the FontAwesome typeface and a title TextView. Each time a row is bound, its
 * colors are reapplied from AppData's current group and child position, so a recycled row never
 * keeps an old highlight.
 */
package com.valtelin.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtelin.AppData;
import com.valtelin.data.ActionItem;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer's groups and their entries. Each row shows the entry's FontAwesome glyph and title;
 * the entry at AppData's group and child position is highlighted.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<ActionItem> listDataHeader;
	/**
	 * Keyed by the header ActionItem objects. ActionItem does not override equals or hashCode, so
	 * lookups succeed only with the very instances held in listDataHeader.
	 */
	private HashMap<ActionItem, List<ActionItem>> listDataChild;
	private Typeface iconFont;

	public ExpandableListAdapter(Context context, List<ActionItem> listDataHeader, HashMap<ActionItem, List<ActionItem>> listDataChild) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		// Loaded once here and shared by every icon TextView this adapter builds.
		this.iconFont = AppData.FontAwesome_typeface(context);
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws NullPointerException when a header has no entry list in the map.
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public ActionItem getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public ActionItem getChild(int groupPosition, int childPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id does not follow an item that
		// moves.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return buildRow(convertView, getGroup(groupPosition), false);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return buildRow(convertView, getChild(groupPosition, childPosition), true);
	}

	/**
	 * Group and child rows are recycled apart, so the indent set when a row is built stays right.
	 */
	private View buildRow(View convertView, ActionItem item, boolean isChild) {
		// A recycled view is taken to be a row this method built, with the icon at child 0 and the
		// title at child 1.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int pad = Utils.translateDip(12, context);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Child rows get three times the group's left padding, for example 36 against 12
			// before translateDip, which indents them under their header.
			row.setPadding(isChild ? pad * 3 : pad, pad, pad, pad);
			TextView icon = new TextView(context);
			icon.setTypeface(iconFont);
			icon.setTextSize(18);
			icon.setMinWidth(Utils.translateDip(32, context));
			row.addView(icon);
			TextView title = new TextView(context);
			title.setTextSize(16);
			row.addView(title);
		}
		// Headers carry childPosition -1, so a header is highlighted only when AppData's child
		// position is -1 as well.
		boolean selected = item.getGroupPosition() == AppData.getGroupPosition() && item.getChildPosition() == AppData.getChildPosition();
		int textColor = selected ? Color.WHITE : 0xFFCCCCCC;
		row.setBackgroundColor(selected ? 0xFFB3262D : 0xFF2B2B2B);

		TextView icon = (TextView) row.getChildAt(0);
		// The icon field holds a string resource id whose text is the glyph; -1 leaves the icon
		// blank.
		icon.setText(item.getIcon() != -1 ? context.getString(item.getIcon()) : "");
		icon.setTextColor(textColor);
		TextView title = (TextView) row.getChildAt(1);
		title.setText(item.getTitle());
		title.setTextColor(textColor);
		return row;
	}
}
