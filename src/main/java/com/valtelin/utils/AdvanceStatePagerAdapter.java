package com.valtelin.utils;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.valtelin.data.Report;
import com.valtelin.ui.ReportDetailsFragment;

import java.util.ArrayList;

/**
 * This class is mainly used for swiping between multiple pages.
 */
public class AdvanceStatePagerAdapter extends FragmentStatePagerAdapter {
	public ArrayList<Report> reportList;
	private boolean isFavourite = false;

	// ----------------------------------------------------------------------

	// Constructor for this class
	public AdvanceStatePagerAdapter(FragmentManager fm, ArrayList<Report> rList) {
		super(fm);
		// getCount reads this list directly, so the pager sees a replaced list only after
		// notifyDataSetChanged.
		reportList = rList;
		isFavourite = false;
	}

	// ----------------------------------------------------------------------

	// To set the report list for detail page.
	public void setReportList(ArrayList<Report> list) {
		reportList = list;
	}

	// ----------------------------------------------------------------------

	// Marks this adapter as showing the favourites.
	public void setFavourite() {
		isFavourite = true;
	}

	// ----------------------------------------------------------------------

	// Gets a new ReportDetailsFragment
	@Override
	public Fragment getItem(int position) {
		// The fragment gets a 1-based position and the total, e.g. index 2 of 10 items gives 3 and
		// 10.
		return ReportDetailsFragment.newInstance(reportList.get(position),
				position + 1, reportList.size());
	}

	@Override
	public int getCount() {
		return reportList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Clear all the fragments on favourite screen after removing the item
		// from the favourite.
		if (isFavourite) {
			// In favourite mode every page object is taken to be a ReportDetailsFragment.
			ReportDetailsFragment fragment = (ReportDetailsFragment) object;
			if (reportList != null && fragment.report != null) {
				int foundPosition = -1;
				int pos = -1;
				for (pos = 0; pos < reportList.size(); pos++)
					if (reportList.get(pos).remoteID == fragment.report.remoteID) {

						// reportPos is 1-based, so 1 is subtracted to compare it with the 0-based
						// index.
						foundPosition = fragment.reportPos - 1;
						break;
					}

				// No match means the report left the list, so the pager drops its page.
				if (pos == reportList.size()) // if not found
					return PagerAdapter.POSITION_NONE;

				// A page whose stored number no longer matches its index is recreated so its
				// numbering is rebuilt.
				if (foundPosition != pos) // if position has changed
					return PagerAdapter.POSITION_NONE;
			}
		}

		// Update
		if (object instanceof UpdateableFragment)
			((UpdateableFragment) object).update();
		return super.getItemPosition(object);
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so after a restore every page is built fresh by getItem.
		return null;
	}
}
