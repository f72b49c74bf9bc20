/*
 * Runs the headlines, report reading, sharing and favorites jobs through the screens under
 * Robolectric, with headlines served by the backend. headlines builds a HeadlinesTab and waits for
 * more than one row. open takes the next started activity, checks its class and passes its intent
 * through a Parcel, so Report extras must survive parcelling. page returns the view of the report
 * pager's current fragment. Tests chain these: headlines, a list click, open into ReportDetails,
 * then page to press buttons.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.Category;
import com.valtelin.data.Report;
import com.valtelin.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs news headlines, reading a report and favorites, run as a user would. */
public class HeadlinesJobTest extends AppTest {
	private static HeadlinesTab headlines() {
		HeadlinesTab tab = Robolectric.buildActivity(HeadlinesTab.class).setup().get();
		ListView list = list(tab);
		// A count above one means the list holds more than its first row, so headlines have
		// arrived.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return tab;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.headline_list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen the activity started, its extras parcelled on the way as the system does. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent sent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), sent.getComponent().getClassName());
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		// The parcel is rewound so it is read from the start.
		p.setDataPosition(0);
		Intent got = Intent.CREATOR.createFromParcel(p);
		// Without Report's class loader, the Report extras in the rebuilt intent could not be
		// read.
		got.setExtrasClassLoader(Report.class.getClassLoader());
		return Robolectric.buildActivity(type, got).setup();
	}

	private static View page(ReportDetails details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		return ((Fragment) details.mTabsAdapter.instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	@Test
	public void newsShowsCategoriesAndHeadlinesSwitchesRefreshesAndGoesLive() {
		HeadlinesTab tab = headlines();
		LinearLayout strip = (LinearLayout) tab.findViewById(R.id.cat_strip);
		ListView list = list(tab);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals(4, strip.getChildCount());
		assertEquals("Heat wave expected this week", text(top, R.id.title));
		assertEquals(103, ((Report) list.getItemAtPosition(1)).remoteID);
		assertEquals("4 Headlines downloaded", ShadowToast.getTextOfLatestToast());
		// Tapping the second category changes the top row's title and shows a second toast. A
		// refresh with nothing new then shows a third.
		strip.getChildAt(1).performClick();
		waitFor(() -> text(top, R.id.title).equals("Water supply repaired") && ShadowToast.shownToastCount() == 2);
		shadowOf(tab).clickMenuItem(R.id.headline_refresh);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Headlines are up to date", ShadowToast.getTextOfLatestToast());
		shadowOf(tab).clickMenuItem(R.id.headline_live);
		assertEquals(LiveStream.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineShowsTheDatabaseAndRefreshDropsDeletedHeadline() {
		Category cat = new Category();
		cat.remoteID = 1;
		cat.name = "Top Stories";
		AppData.addToCategories(cat);
		// Two stored headlines; 105 is added last and so is first in the list.
		for (int id : new int[] {104, 105}) {
			Report r = new Report();
			r.remoteID = id;
			r.catID = 1;
			r.title = "Story " + id;
			AppData.addToCategoryHeadlineList(r);
		}
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.saveAppCategories();
		db.saveAppHeadlines(cat);
		Drawer.destroyData();
		// With the network disconnected the screen can show only the database copy, and no dialog
		// appears.
		network(NetworkInfo.State.DISCONNECTED);
		HeadlinesTab tab = Robolectric.buildActivity(HeadlinesTab.class).setup().get();
		// The headlines fetch starts by clearing isFirst, offline it then fetches nothing.
		waitFor(() -> AppData.getCategory(1) != null && !AppData.getCategory(1).isFirst);
		assertNull(ShadowDialog.getLatestDialog());
		ListView list = list(tab);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("Story 105", text(top, R.id.title));
		assertEquals(2, list.getAdapter().getCount());
		// Once reconnected, a refresh brings the server's headlines. 105 is dropped, so
		// getObjectPos returns -1 for it.
		network(NetworkInfo.State.CONNECTED);
		shadowOf(tab).clickMenuItem(R.id.headline_refresh);
		waitFor(() -> text(top, R.id.title).equals("Heat wave expected this week"));
		assertEquals(-1, com.valtelin.utils.Utils.getObjectPos(AppData.getCategory(1).headlineList, 105));
	}

	@Test
	public void reportPagesResizesTogglesFavoriteAndGoesUp() {
		HeadlinesTab tab = headlines();
		list(tab).performItemClick(null, 3, 3);
		ReportDetails details = open(tab, ReportDetails.class).get();
		View page = page(details);
		assertEquals("Cabinet approves new budget plan", text(page, R.id.report_title));
		// The count label shows the page number against the four headlines.
		assertEquals("3/4", text(page, R.id.report_count));
		assertTrue(text(page, R.id.report_datetime).matches("\\d\\d \\w{3} \\d{4}, \\d\\d:\\d\\d [AP]M"));
		assertEquals("The plan raises spending on schools and roads.", text(page, R.id.report_details));
		TextView body = (TextView) page.findViewById(R.id.report_details);
		// Each increase adds one to the size, and ten decreases stop at 10, the lowest size.
		float size = body.getTextSize();
		page.findViewById(R.id.font_increase).performClick();
		assertEquals(size + 1, body.getTextSize(), 0.01);
		for (int i = 0; i < 10; i++)
			page.findViewById(R.id.font_decrease).performClick();
		assertEquals(10, body.getTextSize(), 0.01);
		((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(3);
		page = page(details);
		assertEquals("Port traffic reaches a record high", text(page, R.id.report_title));
		assertEquals(10, ((TextView) page.findViewById(R.id.report_details)).getTextSize(), 0.01);
		// The favorite button toggles: the first press puts report 101 at the front of favorites
		// and the second removes it.
		page.findViewById(R.id.fav_button).performClick();
		assertEquals("News added to your favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(101, AppData.favoritesList.get(0).remoteID);
		page.findViewById(R.id.fav_button).performClick();
		assertTrue(AppData.favoritesList.isEmpty());
		// Up finishes the details screen and starts HeadlinesTab.
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());
		assertEquals(HeadlinesTab.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	private static void share(View page, int button) {
		// The share button opens a dialog whose buttons pick the channel.
		page.findViewById(R.id.share_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
	}

	@Test
	public void shareSendsMailTweetsShortUrlOpensBrowserAndNotesMissingApp() {
		HeadlinesTab tab = headlines();
		list(tab).performItemClick(null, 0, 0);
		ReportDetails details = open(tab, ReportDetails.class).get();
		View page = page(details);
		String url = "http://api.newsapp.example/story/104/";
		share(page, R.id.btn_email);
		Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mailed text carries the story URL with ref=android added.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(url + "?ref=android"));
		share(page, R.id.btn_facebook);
		// No Facebook app is present here, so an alert asks the user to install it.
		assertEquals("Please intall facebook app to share.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.name = "com.twitter.android.PostActivity";
		twitter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = twitter.activityInfo.packageName = "com.twitter.android";
		// A text/plain send activity in the Twitter package makes the share target it directly.
		// The text is the headline, a line break and the short URL the backend made for the story
		// URL with ref=android.
		shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		share(page, R.id.btn_twitter);
		Intent tweet = shadowOf(details).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		assertEquals("Heat wave expected this week\n\r" + backend.BackendServer.shortUrls().get(url + "?ref=android"),
				tweet.getStringExtra(Intent.EXTRA_TEXT));
		share(page, R.id.btn_open_in_browser);
		assertEquals(url, shadowOf(details).getNextStartedActivity().getDataString());
		// The browser gets the plain story URL, and the share dialog is dismissed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void reportPagesAfterAnOlderScreenClosesAndSharesAfterRecreation() {
		HeadlinesTab tab = headlines();
		list(tab).performItemClick(null, 3, 3);
		ActivityController<ReportDetails> older = open(tab, ReportDetails.class);
		list(tab).performItemClick(null, 0, 0);
		ActivityController<ReportDetails> details = open(tab, ReportDetails.class);
		// Destroying the older details screen after the newer one opened must leave the newer
		// one's pages working.
		older.pause().stop().destroy();
		((ViewPager) details.get().findViewById(R.id.pager)).setCurrentItem(3);
		assertEquals("Port traffic reaches a record high", text(page(details.get()), R.id.report_title));
		// The system rebuilds the pages it held through their empty constructor.
		details.recreate();
		// Each rebuilt fragment must still hold its report, so sharing from it opens a story URL.
		for (Fragment f : details.get().getSupportFragmentManager().getFragments()) {
			share(f.getView(), R.id.btn_open_in_browser);
			assertTrue(shadowOf(details.get()).getNextStartedActivity().getDataString().startsWith("http://api.newsapp.example/story/"));
		}
	}

	@Test
	public void favoritesListAfterRestartOpensAndDropsRemoved() {
		HeadlinesTab tab = headlines();
		for (int pos : new int[] {0, 3}) {
			list(tab).performItemClick(null, pos, pos);
			page(open(tab, ReportDetails.class).get()).findViewById(R.id.fav_button).performClick();
		}
		// Two back presses exit the app, after which the in-memory favorites are empty, so the
		// next screen must read them from the database.
		tab.onBackPressed();
		tab.onBackPressed();
		assertTrue(AppData.favoritesList.isEmpty());
		tab = headlines();
		ExpandableListView drawer = (ExpandableListView) tab.findViewById(R.id.lvExp);
		// Child 0 of group 5 is the favorites entry, and its group is expanded first so the child
		// has a flat position.
		drawer.expandGroup(5);
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 0)), 0);
		ActivityController<Favorites> favorites = open(tab, Favorites.class);
		ListView favs = list(favorites.get());
		waitFor(() -> favs.getAdapter().getCount() == 2);
		favs.performItemClick(null, 1, 1);
		ReportDetails details = open(favorites.get(), ReportDetails.class).get();
		assertEquals("Cabinet approves new budget plan", text(page(details), R.id.report_title));
		// Removing the favorite leaves the pager one page.
		page(details).findViewById(R.id.fav_button).performClick();
		assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
		// Resuming Favorites refreshes its list to the remaining report 104.
		favorites.pause().resume();
		assertEquals(1, favs.getAdapter().getCount());
		assertEquals(104, ((Report) favs.getItemAtPosition(0)).remoteID);
	}
}
