package com.valtelin.data;

/**
 * A drawer entry. childPosition -1 marks a group header; icon is the string resource of its glyph,
 * or -1 for none.
 */
public class ActionItem {
	private String title;
	private int icon;
	private int groupPosition;
	private int childPosition;

	public ActionItem(String title, int icon, int groupPosition, int childPosition) {
		this.title = title;
		this.icon = icon;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}
}
