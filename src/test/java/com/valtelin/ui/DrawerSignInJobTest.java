/*
 * Tests the navigation drawer and the sign-in flow under Robolectric. The helpers tap rows by
 * packed group and child position and read a child row's background color, which marks the current
 * screen's entry. They also read the last group's title, which is Others when signed out and
 * Logout when signed in. count opens a readable database on the given helper, counts a table and
 * closes it; AboutAppsClearDataJobTest uses it too.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.facebook.LoginActivity;
import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.ActionItem;
import com.valtelin.data.Bulletin;
import com.valtelin.data.Category;
import com.valtelin.data.Report;
import com.valtelin.data.Show;
import com.valtelin.data.Video;
import com.valtelin.db.DBHelper;
import com.valtelin.mobileCommenting.CommentUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerSignInJobTest extends AppTest {
	private static ExpandableListView drawer(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.lvExp);
	}

	/** Taps a group (child -1) or an entry of the drawer. */
	private static void tap(ExpandableListView list, int group, int child) {
		// getFlatListPosition turns the packed position into the row index performItemClick needs.
		// A child of a collapsed group has no such row, so its group must be expanded first.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		list.performItemClick(null, list.getFlatListPosition(packed), 0);
		// Idling runs what the click posted, such as a dialog or a started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rowColor(ExpandableListView list, int group, int child) {
		// A fresh child view is built without recycling, and its background must be a
		// ColorDrawable or the cast fails.
		return ((ColorDrawable) list.getExpandableListAdapter().getChildView(group, child, false, null, list).getBackground()).getColor();
	}

	private static String lastGroup(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		return ((ActionItem) adapter.getGroup(adapter.getGroupCount() - 1)).getTitle();
	}

	@Test
	public void drawerOpensExpandsAndOpensEntries() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		ExpandableListView list = drawer(about);
		// The home menu item opens the drawer.
		shadowOf(about).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The drawer slides in as the screen is drawn.
		about.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((DrawerLayout) about.findViewById(R.id.drawer_layout)).isDrawerOpen(list));
		// Group 4 starts expanded and group 5 collapsed.
		assertTrue(list.isGroupExpanded(4));
		assertFalse(list.isGroupExpanded(5));

		tap(list, 5, -1);
		assertTrue(list.isGroupExpanded(5));
		// Child 4 of group 5 is About's own entry, and its color must differ from its neighbour's.
		int current = rowColor(list, 5, 4);
		assertNotEquals(rowColor(list, 5, 3), current);
		tap(list, 5, 5);
		// Opening another entry finishes the current screen rather than stacking it.
		assertTrue(about.isFinishing());
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(OthersApps.class.getName(), next.getComponent().getClassName());
		OthersApps apps = Robolectric.buildActivity(OthersApps.class, next).setup().get();
		// The new screen keeps group 5 expanded and moves the current color to its own row, child
		// 5.
		assertTrue(drawer(apps).isGroupExpanded(5));
		assertEquals(current, rowColor(drawer(apps), 5, 5));
		assertNotEquals(current, rowColor(drawer(apps), 5, 4));
	}

	static long count(DBHelper db, String table) {
		SQLiteDatabase database = db.getReadableDatabase();
		long rows = DatabaseUtils.queryNumEntries(database, table);
		// Every shown caller passes a DBHelper made just for counting, so closing its connection
		// here leaves no other user of it.
		database.close();
		return rows;
	}

	@Test
	public void backTwiceWithinFourSecondsSavesAndExits() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		Category cat = new Category();
		cat.name = "Pakistan";
		AppData.categoryList.add(cat);
		Show show = new Show();
		show.name = "Show";
		show.videoList.add(new Video());
		AppData.showList.add(show);
		Report fav = new Report();
		fav.title = "Fav";
		AppData.favoritesList.add(fav);
		Bulletin bulletin = new Bulletin(about, false);
		bulletin.videoList.add(new Video());
		AppData.bulletinList.add(bulletin);

		// The first back press only toasts. After four seconds a press counts as a first press
		// again and toasts anew, and only a press within four seconds of that one exits.
		about.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		about.onBackPressed();
		assertFalse(about.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		about.onBackPressed();
		assertTrue(about.isFinishing());
		DBHelper db = new DBHelper(about);
		// Exiting saved the lists filled above, so each of these five tables is expected to hold
		// exactly one row.
		for (String table : new String[] {"CATEGORY", "SHOW", "EPISODE_CLIPS", "FAVORITES_REPORT", "VIDEO"})
			assertEquals(table, 1, count(db, table));
	}

	@Test
	public void signInWithFacebookOrGoogleThenDisconnect() throws Exception {
		File account = File.createTempFile("google-account", ".properties");
		// The file gives the Google sign-in its account: an ID, a name and an image URL with a
		// size parameter.
		Files.writeString(account.toPath(), "id=42\nname=Test User\nimage=http://api.example/a.png?sz=50\n");
		// The property and the file are both removed in finally once the test ends.
		System.setProperty("stubs.google.account", account.getPath());
		try {
			About about = Robolectric.buildActivity(About.class).setup().get();
			ExpandableListView list = drawer(about);
			// Signed out, tapping group 0 shows the sign-in dialog, and the cross button dismisses
			// it.
			tap(list, 0, -1);
			Dialog signIn = ShadowDialog.getLatestDialog();
			signIn.findViewById(R.id.cross).performClick();
			assertFalse(signIn.isShowing());

			tap(list, 0, -1);
			ShadowDialog.getLatestDialog().findViewById(R.id.fb_signIn_button).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

			tap(list, 0, -1);
			ShadowDialog.getLatestDialog().findViewById(R.id.gPlus_signIn_button).performClick();
			waitFor(() -> "Logout".equals(lastGroup(list)));
			assertEquals("You are signed in as Test User from Google+", ShadowToast.getTextOfLatestToast());
			// The size parameter of the image URL is rewritten from 50 to 350.
			assertEquals("http://api.example/a.png?sz=350", CommentUtils.getImgUrl(about));

			tap(list, 0, -1);
			// Signed in, group 0 opens an account dialog. Its negative button leads to a
			// confirmation that names the user.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Confirm disconnect account \"Test User\" from Google+", shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Confirming clears the stored user ID, and the last group goes back to Others.
			assertEquals("", CommentUtils.getUId(about));
			assertEquals("Others", lastGroup(list));
		} finally {
			System.clearProperty("stubs.google.account");
			account.delete();
		}
	}

	@Test
	public void registeredUserGetsLogoutGroupWithAccountDialog() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// After registering, a toast names the user and provider, and the drawer gains the Logout
		// group at once.
		CommentUtils.registerUser(about, "fb", "9", "Fay", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You are signed in as Fay from Facebook", ShadowToast.getTextOfLatestToast());
		assertEquals("Logout", lastGroup(drawer(about)));

		About next = Robolectric.buildActivity(About.class).setup().get();
		ExpandableListView list = drawer(next);
		// A fresh About built while signed in has seven groups, and tapping the seventh opens the
		// account dialog.
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
		tap(list, 6, -1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("You are signed in as Fay from Facebook."));
		// The drawer's saved selection stays on About's own entry, child 4 of group 5.
		assertEquals(5, AppData.getGroupPosition());
		assertEquals(4, AppData.getChildPosition());
	}
}
