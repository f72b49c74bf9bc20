/*
 * Tests the trending news flow end to end, plus the model and loaders behind it. The UI test opens
 * PopularNews from the drawer, switches to the week list, refreshes, opens a report and then
 * restarts offline to read the day list back from the database. The unit tests feed PopularMode
 * and the data loaders directly. They check that entries stay in position order, that an id is
 * held once, and that a loader drops ids the latest answer no longer lists. tapOthers and title
 * are also used by NewsMapJobTest.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.PopularMode;
import com.valtelin.data.Report;
import com.valtelin.dataLoader.LocationReportsDataLoader;
import com.valtelin.dataLoader.PopularNewsDataLoader;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TrendingJobTest extends AppTest {
	/** Taps the drawer's Others group, then its entry at position child. */
	static Intent tapOthers(int child) {
		Drawer from = Robolectric.buildActivity(About.class).setup().get();
		ExpandableListView drawer = (ExpandableListView) from.findViewById(R.id.lvExp);
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 0);
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, child)), 0);
		return shadowOf(from).getNextStartedActivity();
	}

	static String title(ListView list, int position) {
		// Casting fails on rows that hold no Report, so this is only called on report rows.
		return ((Report) list.getItemAtPosition(position)).title;
	}

	@Test
	public void trendingLoadsSwitchesModeRefreshesOpensAReportAndComesBackFromTheDatabase() {
		PopularNews tab = Robolectric.buildActivity(PopularNews.class, tapOthers(1)).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.headline_list);
		// Most read of the day: the first in the header, the rest below with an ad row at 2.
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("Cabinet approves new budget plan", ((TextView) tab.findViewById(R.id.title)).getText().toString());
		assertEquals("Space probe sends first images", title(list, 1));
		// The ad row holds no Report, so every report after it sits one position further down.
		assertNull(list.getItemAtPosition(2));
		assertEquals("Metro line opens to passengers", title(list, 4));

		shadowOf(tab).clickMenuItem(R.id.popular_week);
		assertEquals("Weekly Trending News", ((TextView) tab.findViewById(R.id.selectdfilter)).getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("Rain brings relief to farmers", title(list, 4));

		// Earlier toasts are cleared so the condition below can only be met by the refresh's own
		// message.
		ShadowToast.reset();
		shadowOf(tab).clickMenuItem(R.id.popular_refresh);
		waitFor(() -> "Trending news updated.".equals(ShadowToast.getTextOfLatestToast()));

		// Position 4 is the week report checked after the switch. reportIndex must point at that
		// same report inside the parcelled reportList.
		list.performItemClick(null, 4, 4);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(ReportDetails.class.getName(), open.getComponent().getClassName());
		assertEquals("Trending", open.getStringExtra("caller"));
		List<Report> reports = open.getParcelableArrayListExtra("reportList");
		assertEquals("Rain brings relief to farmers", reports.get(open.getIntExtra("reportIndex", -1)).title);

		// Next start, offline: the day's list comes from the database in the same order.
		Drawer.destroyData();
		network(NetworkInfo.State.DISCONNECTED);
		tab = Robolectric.buildActivity(PopularNews.class).setup().get();
		ListView stored = (ListView) tab.findViewById(R.id.headline_list);
		waitFor(() -> stored.getAdapter().getCount() == 7);
		assertEquals("Space probe sends first images", title(stored, 1));
		assertEquals("Heat wave expected this week", title(stored, 6));
	}

	private static Report report(int id, int position) {
		// Builds a week report whose sortID is the position PopularMode orders by.
		Report r = new Report();
		r.remoteID = id;
		r.sortID = position;
		r.mode = "week";
		return r;
	}

	private static List<Integer> ids(List<Report> reports) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Report r : reports)
			ids.add(r.remoteID);
		return ids;
	}

	@Test
	public void popularModeKeepsPositionOrder() {
		PopularMode mode = new PopularMode();
		// A new id answers 1, and an id already held answers -1, as the later assert shows.
		assertEquals(1, mode.addToHeadlineList(report(7, 3)));
		mode.addToHeadlineList(report(8, 1));
		mode.addToHeadlineList(report(9, 2));
		// Inserting positions 3, 1 and 2 yields ids 8, 9, 7, so the list is kept in sortID order
		// as items arrive, not only after sortList.
		assertEquals(List.of(8, 9, 7), ids(mode.headlineList));
		// A report already held takes its new position and is not added twice.
		assertEquals(-1, mode.addToHeadlineList(report(7, 0)));
		// Report 7 was moved to position 0, so sortList puts it first. Its sortID then reads 10,
		// so advanceSortOrder rewrites the stored positions while keeping their order.
		mode.advanceSortOrder();
		mode.sortList();
		assertEquals(List.of(7, 8, 9), ids(mode.headlineList));
		assertEquals(10, mode.headlineList.get(0).sortID);
	}

	/**
	 * Each id gets title t followed by the id, empty thumbnails and location, and a position equal
	 * to its 1-based index. For example, response("week", 7, 5, 8) puts 7 at position 1, 5 at 2
	 * and 8 at 3.
	 */
	private static String response(String mode, int... ids) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < ids.length; i++)
			list.append(i > 0 ? "," : "").append(String.format("{\"id\":\"%d\",\"title\":\"t%d\",\"thumb_small\":\"\","
					+ "\"thumb_top\":\"\",\"location\":\"\",\"position\":\"%d\",\"mode\":\"%s\"}", ids[i], ids[i], i + 1, mode));
		return "{\"report_list\":[" + list + "]}";
	}

	@Test
	public void loadersMergeAndDropReportsTheServerNoLongerLists() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppData.getRequestQueue(app);
		PopularMode week = new PopularMode();
		week.mode = "week";
		// The mode is registered in the shared popularList and its headlineList is handed to the
		// loader, so both see the same list.
		AppData.popularList.add(week);
		PopularNewsDataLoader<Report> popular = new PopularNewsDataLoader<Report>(Report.class, week.headlineList, app);
		// The first answer adds three new ids. The second adds only 8, removes 6 because that
		// answer no longer lists it, and leaves 7, 5, 8 in the new positions.
		assertEquals(3, popular.LoadData(response("week", 5, 6, 7)));
		assertEquals(1, popular.LoadData(response("week", 7, 5, 8)));
		assertEquals(List.of(7, 5, 8), ids(week.headlineList));
		// The dropped report is gone from the database too.
		AppData.popularList.clear();
		new DBHelper(app).loadAppPopulars("week");
		Utils.getSelectedMode("week").sortList();
		assertEquals(List.of(7, 5, 8), ids(Utils.getSelectedMode("week").headlineList));

		// A city's reports: newest (highest id) first.
		ArrayList<Report> city = new ArrayList<Report>();
		LocationReportsDataLoader<Report> cityLoader = new LocationReportsDataLoader<Report>(Report.class, city, app);
		// The second answer lists 8 and 5, so only 8 is new and 6 is dropped. That leaves 8 before
		// 5, the higher id first.
		cityLoader.LoadData(response("", 5, 6));
		assertEquals(1, cityLoader.LoadData(response("", 8, 5)));
		assertEquals(List.of(8, 5), ids(city));
	}
}
