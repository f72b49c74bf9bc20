package com.valtelin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * An expandable height gridview
 */
public class ExpandableHeightGridView extends GridView {

	boolean expanded = false;
	int count = 1;

	// ---------------------------------------------------------------------

	// Constructors for this class
	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	// ---------------------------------------------------------------------

	// Constructors for this class
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ---------------------------------------------------------------------

	// Constructors for this class
	public ExpandableHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// -----------------------------------------------------------------------

	// To check the gridview is expanded or not.
	public boolean isExpanded() {
		return expanded;
	}

	// -----------------------------------------------------------------------

	// When expanded, lets the gridview take the full height of its content.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// MEASURED_SIZE_MASK with AT_MOST is the largest height a spec can carry, so the grid
			// measures all its rows and takes their full height instead of the parent's limit.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// -----------------------------------------------------------------------

	// To set whether the grid view is expanded.
	public void setExpanded(boolean expanded) {
		// Does not request a layout; the change applies on the next measure pass.
		this.expanded = expanded;
	}

}
