/*
 * Keeps one popularity mode's headlines, de-duplicated by remoteID and kept in ascending sortID
 * order.
 */
package com.valtelin.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopularMode {
	public String mode = "";
	public int reportPos = -1;
	public ArrayList<Report> headlineList = new ArrayList<Report>();

	/**
	 * Returns -1 when a report with the same remoteID exists and only its sortID is copied,
	 * without re-sorting. Otherwise the report is appended and the list is sorted, returning 1.
	 * Example: sortIDs [10,20] plus a new 15 give [10,15,20].
	 */
	public int addToHeadlineList(Report from) {
		int returnValue = 0;
		if (reportExists(from)) {
			headlineList.get(reportPos).sortID = from.sortID;
			returnValue = -1;
		} else {
			headlineList.add(from);
			sortList();
			returnValue = 1;
		}
		return returnValue;
	}

	/**
	 * Sort the list by sort order, ascending.
	 */
	public void sortList() {
		Collections.sort(headlineList, new Comparator<Report>() {
			@Override
			public int compare(Report lhs, Report rhs) {
				// Ascending by sortID. Collections.sort is stable, so equal sortIDs keep their
				// insertion order.
				return lhs.sortID > rhs.sortID ? 1 : (lhs.sortID < rhs.sortID) ? -1 : 0;
			}
		});
	}

	public void advanceSortOrder() {
		for (int i = 0; i < headlineList.size(); i++) {
			// Adds 10 to every sortID, for example 0 and 10 become 10 and 20; their relative order
			// is unchanged.
			headlineList.get(i).sortID = headlineList.get(i).sortID + 10;
		}
	}

	public boolean reportExists(Report from) {
		boolean exist = false;
		for (int i = 0; i < headlineList.size(); i++) {
			if (headlineList.get(i).remoteID == from.remoteID) {
				exist = true;
				// Side effect: reportPos keeps the index of the first match and is left unchanged
				// when nothing matches.
				reportPos = i;
				break;
			}
		}
		return exist;
	}
}
