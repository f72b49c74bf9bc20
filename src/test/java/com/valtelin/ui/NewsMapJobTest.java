/*
 * Drives the maps screen through Robolectric. Each test builds MapsTab and reads its markers as
 * the ListView that is the map fragment's view. It changes the period through menu items and
 * follows the intents the screens start into LocationReports and ReportDetails. The first test
 * enters through the drawer intent built by TrendingJobTest.tapOthers, while the second builds the
 * tab with no intent and so sees the day period. Marker and report counts are checked through
 * waitFor conditions rather than asserted right after setup.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.MapEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsMapJobTest extends AppTest {
	/**
	 * Casts the root view of the fragment under R.id.map to ListView. A missing fragment or a view
	 * of another type makes the test fail with an exception rather than an assertion message.
	 */
	private static ListView markers(MapsTab tab) {
		return (ListView) tab.getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsTheCitiesOfThePeriodAndOpensOne() {
		MapsTab tab = Robolectric.buildActivity(MapsTab.class, TrendingJobTest.tapOthers(2)).setup().get();
		ListView markers = markers(tab);
		assertEquals("DAY", text(tab, R.id.text_mapfilter));
		waitFor(() -> markers.getAdapter().getCount() == 3);

		shadowOf(tab).clickMenuItem(R.id.maps_month);
		assertEquals("MONTH", text(tab, R.id.text_mapfilter));
		waitFor(() -> markers.getAdapter().getCount() == 4);
		// Position 3 is the fourth marker, which exists only once the month list has grown to four
		// entries.
		markers.performItemClick(null, 3, 3);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(LocationReports.class.getName(), next.getComponent().getClassName());
		assertEquals("month", next.getStringExtra("SELECTED_MODE"));
		// The intent carries only the marker's key, so the city is looked up in the shared
		// AppData.MarkersMap as the tab left it.
		MapEntry city = AppData.MarkersMap.get(next.getStringExtra("MARKER_ID"));
		assertEquals("Peshawar", city.name);
		assertEquals(2, city.count);

		// Peshawar has no report today: back on the day its marker is gone.
		shadowOf(tab).clickMenuItem(R.id.maps_day);
		waitFor(() -> markers.getAdapter().getCount() == 3);
		// The same key now finds nothing, so going back to the day period removed the month-only
		// entry from the shared map and did not just hide its row.
		assertNull(AppData.MarkersMap.get(next.getStringExtra("MARKER_ID")));
	}

	@Test
	public void cityListsItsReportsOpensOneAndUpComesBackToIt() {
		MapsTab tab = Robolectric.buildActivity(MapsTab.class).setup().get();
		ListView markers = markers(tab);
		waitFor(() -> markers.getAdapter().getCount() == 3);
		markers.performItemClick(null, 0, 0);
		// The intent the tab started is handed to a new LocationReports, so the city screen sees
		// exactly the extras the tab put in it.
		LocationReports city = Robolectric.buildActivity(LocationReports.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView list = (ListView) city.findViewById(R.id.headline_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2 News downloaded.", ShadowToast.getTextOfLatestToast());
		assertEquals("Karachi", text(city, R.id.selectdfilter));
		assertEquals("Water supply repaired", TrendingJobTest.title(list, 0));

		// Position 1 is the second report of the city, so the details intent must carry
		// reportIndex 1.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(city).getNextStartedActivity();
		assertEquals("Maps", open.getStringExtra("caller"));
		assertEquals(1, open.getIntExtra("reportIndex", -1));
		ReportDetails details = Robolectric.buildActivity(ReportDetails.class, open).setup().get();
		// Pressing Up on the details screen starts a new intent carrying the day mode. The rebuilt
		// city screen built from it must show the same city, with the opened report back at index
		// 1.
		shadowOf(details).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(details).getNextStartedActivity();
		assertEquals("day", up.getStringExtra("SELECTED_MODE"));
		LocationReports back = Robolectric.buildActivity(LocationReports.class, up).setup().get();
		assertEquals("Karachi", text(back, R.id.selectdfilter));
		assertEquals("Heat wave expected this week",
				TrendingJobTest.title((ListView) back.findViewById(R.id.headline_list), 1));
	}
}
