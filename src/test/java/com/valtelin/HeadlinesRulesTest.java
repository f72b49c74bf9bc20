/*
 * Unit tests for the rules in AppData, DBHelper, HeadlinesDataLoader and Utils that the headlines,
 * report and favorites screens rest on, run under Robolectric with the application context. The
 * category helper registers each category it builds, so tests that add headlines create their
 * category first. Database tests write through DBHelper and empty memory with Drawer.destroyData
 * or by clearing a list. They then reload, so the assertions see only what was persisted.
 */
package com.valtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valtelin.data.Category;
import com.valtelin.data.Report;
import com.valtelin.dataLoader.HeadlinesDataLoader;
import com.valtelin.db.DBHelper;
import com.valtelin.ui.Drawer;
import com.valtelin.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the headlines, report and favorites jobs rest on. */
public class HeadlinesRulesTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Registering the category before returning it gives headlines with this remote ID a list to
	 * go into.
	 */
	private static Category category(int id, int sort) {
		Category c = new Category();
		c.remoteID = id;
		c.sortNumber = sort;
		c.name = "Cat " + id;
		AppData.addToCategories(c);
		return c;
	}

	/**
	 * Only the remote ID, category ID and title are set; a title of the form Story plus the ID is
	 * what database round trips compare.
	 */
	private static Report report(int id, int cat) {
		Report r = new Report();
		r.remoteID = id;
		r.catID = cat;
		r.title = "Story " + id;
		return r;
	}

	@Test
	public void categoriesSortByNumberAndAKnownOneIsUpdatedInPlace() {
		// Category 3 is added first and category 1 second, out of sort order.
		Category world = category(3, 3), top = category(1, 1);
		// This second category reuses remote ID 3, so it must change the existing world object
		// rather than add a third entry: the list stays at two and holds the same instances.
		Category renamed = new Category();
		renamed.remoteID = 3;
		renamed.name = "Globe";
		AppData.addToCategories(renamed);
		assertEquals(Arrays.asList(world, top), AppData.categoryList);
		assertEquals("Globe", world.name);
	}

	@Test
	public void headlinesGoNewestFirstOnceAndOnlyIntoAKnownCategory() {
		Category top = category(1, 1);
		// Report 9 is added after 5, yet index 0 must hold 9, so each new headline goes in at the
		// front.
		assertTrue(AppData.addToCategoryHeadlineList(report(5, 1)));
		assertTrue(AppData.addToCategoryHeadlineList(report(9, 1)));
		// A repeated ID 5 is refused with false. So is ID 7, whose category 2 was never
		// registered.
		assertFalse(AppData.addToCategoryHeadlineList(report(5, 1)));
		assertFalse(AppData.addToCategoryHeadlineList(report(7, 2)));
		assertEquals(2, top.headlineList.size());
		assertEquals(9, top.headlineList.get(0).remoteID);
	}

	@Test
	public void favoriteToggleKeepsNewestFirstAndRemovalLeavesTheDatabase() throws Exception {
		assertTrue(AppData.addRemoveFavorite(app, report(5, 1)));
		assertTrue(AppData.addRemoveFavorite(app, report(9, 1)));
		assertEquals(9, AppData.favoritesList.get(0).remoteID);
		DBHelper db = new DBHelper(app);
		db.saveAppFavs(null);
		assertFalse(AppData.addRemoveFavorite(app, report(9, 1)));
		AppData.favoritesList.clear();
		db.loadAppFavs(app, null);
		assertEquals(1, AppData.favoritesList.size());
		assertEquals("Story 5", AppData.favoritesList.get(0).title);
	}

	@Test
	public void databaseKeepsCategoriesAndTheNewest25Headlines() {
		DBHelper db = new DBHelper(app);
		// Category 1 gets sort 2 and category 3 gets sort 1, and after the reload category 1 is
		// expected at index 1.
		Category top = category(1, 2);
		category(3, 1);
		// Twenty-five adds, each at the front, leave ID 25 at index 0 and ID 1 at index 24.
		for (int id = 1; id <= 25; id++)
			AppData.addToCategoryHeadlineList(report(id, 1));
		db.saveAppCategories();
		db.saveAppHeadlines(top);
		// These changes after the first save check that a second save updates rows rather than
		// only adding them.
		top.name = "Top Stories";
		top.headlineList.get(0).title = "Updated";
		// A 26th headline takes the count past 25. After the reload the list holds IDs 26 down to
		// 2, with the renamed ID 25 now at index 1, so ID 1, the oldest, was dropped.
		AppData.addToCategoryHeadlineList(report(26, 1));
		db.saveAppCategories();
		db.saveAppHeadlines(top);
		// The memory is emptied so that the loads below read what the database holds.
		Drawer.destroyData();
		db.loadAppCategories();
		assertEquals(2, AppData.categoryList.size());
		assertEquals("Top Stories", AppData.categoryList.get(1).name);
		db.loadAppHeadlines(AppData.getCategory(1));
		ArrayList<Report> loaded = AppData.getCategory(1).headlineList;
		assertEquals(25, loaded.size());
		assertEquals(26, loaded.get(0).remoteID);
		assertEquals("Updated", loaded.get(1).title);
		assertEquals(2, loaded.get(24).remoteID);
	}

	@Test
	public void loaderMergesNewHeadlinesAndDropsDeletedOnesFromListAndDatabase() throws Exception {
		Category top = category(1, 1);
		AppData.addToCategoryHeadlineList(report(104, 1));
		AppData.addToCategoryHeadlineList(report(105, 1));
		DBHelper db = DBHelper.getInstance(app);
		db.saveAppHeadlines(top);
		// Template for one report item. %<d reuses the previous argument, so the ID and the title
		// number always match: 106 gives the title New 106.
		String item = "{\"id\":\"%d\",\"category\":\"1\",\"title\":\"New %<d\",\"thumb_small\":\"\",\"thumb_top\":\"\",\"location\":\"\"}";
		// 106 is new, 104 is already held and to_delete names 105.
		String response = "{\"report_list\":[" + String.format(item, 106) + "," + String.format(item, 104) + "],\"to_delete\":[\"105\"]}";
		// LoadData returns 1 because only 106 is new. The list stays at two since 105 leaves as
		// 106 arrives, and the held 104 takes the server's title.
		assertEquals(1, new HeadlinesDataLoader<Report>(Report.class, top.headlineList, app).LoadData(response));
		assertEquals(2, top.headlineList.size());
		assertEquals("New 104", top.headlineList.get(1).title);
		// The deleted ID must be gone from the REPORT table as well as from memory.
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "REPORT", "REMOTE_ID=105"));
		// A first report of no known category is still merged.
		response = "{\"report_list\":[" + String.format(item, 107).replace("\"category\":\"1\",", "") + "]}";
		assertEquals(1, new HeadlinesDataLoader<Report>(Report.class, top.headlineList, app).LoadData(response));
	}

	@Test
	public void sharedHelperKeepsTheConnectionOfItsOtherUsersOpen() {
		DBHelper db = DBHelper.getInstance(app);
		// The connection is opened before the load and queried after it, so the load must leave
		// this shared connection usable.
		SQLiteDatabase inUse = db.getReadableDatabase();
		db.loadAppCategories();
		assertEquals(0, DatabaseUtils.queryNumEntries(inUse, "CATEGORY"));
	}

	@Test
	public void hashHasTwoDigitsPerByte() {
		// An MD5 digest is 16 bytes, so the expected 32 characters mean two hex digits per byte,
		// even for a byte below 16.
		assertEquals("3a7174a437faaa96536eba55f6e40fb2", Utils.md5("Story 5"));
	}

	@Test
	public void statusWithoutBodyIsReturned() throws Exception {
		// This path answers with status 500 and an empty body, and executeURL must still report
		// the code as the string 500.
		HttpServer server = answer("/empty/", 500, "");
		try {
			assertEquals("500", Utils.executeURL(app, "http://api.newsapp.example/empty/", 5).get("code"));
		} finally {
			// The context is removed in finally so that later requests to this path are not
			// answered by it.
			server.removeContext("/empty/");
		}
	}

	@Test
	public void addToListUpdatesAKnownItemAndOnlyHeldIdsAreDeleted() {
		ArrayList<Report> list = new ArrayList<Report>(Arrays.asList(report(5, 1)));
		Report changed = report(5, 1);
		changed.title = "Changed";
		// Same ID 5: addToList copies the changes into the held item and returns false, and a new
		// ID returns true.
		assertFalse(Utils.addToList(changed, list));
		assertEquals("Changed", list.get(0).title);
		assertTrue(Utils.addToList(report(9, 1), list));
		assertEquals(2, list.size());
		// Of the IDs offered, only those the list holds are returned: 7 is not held, 9 is.
		assertEquals(Arrays.asList(9), Utils.getToDeleteObjects(list, new ArrayList<Integer>(Arrays.asList(7, 9))));
	}

	@Test
	public void reportWithoutOptionalKeysKeepsItsDefaults() throws Exception {
		Report r = new Report();
		// The JSON has no category, mode, URL or details keys, so those fields keep their
		// defaults. The relative thumb name comes back with the media host path in front of it.
		r.populateObject(new JSONObject("{\"id\":\"7\",\"title\":\"T\",\"thumb_small\":\"a.png\",\"thumb_top\":\"\",\"location\":\"\"}"));
		assertEquals(7, r.remoteID);
		assertEquals(-1, r.catID);
		assertEquals("", r.mode);
		assertNull(r.absoluteURL);
		assertNull(r.details);
		assertEquals("http://api.mediahost.example/media/a.png", r.smallBitmapURL);
	}
}
