/*
 * Tests the About screen, the other-apps list and the clear-data flow by driving the activities
 * under Robolectric. fillAppData seeds a favorite, a category, a cached image file and two
 * preferences, in memory and in the database, so the clear tests can check each store. The full
 * clear is reached through the drawer and confirmed twice: once to wipe, once to close and
 * relaunch.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.Category;
import com.valtelin.data.Report;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AppsData;
import com.valtelin.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutAppsClearDataJobTest extends AppTest {
	@Test
	public void aboutShowsTextsVersionAndContactChooser() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(about.getString(R.string.details_about_geo), ((TextView) about.findViewById(R.id.about_geo)).getText().toString());
		assertEquals(about.getString(R.string.details_about_geodost), ((TextView) about.findViewById(R.id.about_geodost)).getText().toString());
		assertEquals(about.getString(R.string.details_about_disclaimer), ((TextView) about.findViewById(R.id.about_disclaimer)).getText().toString());
		// The version label is trimmed before comparing, so padding around it is allowed.
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_appversion)).getText().toString().trim());

		about.findViewById(R.id.contact_btn).performClick();
		// Idling runs what the click posted, so the chooser has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent sits inside the chooser under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void otherAppsListsServerAppsWithLogosAndOpensThem() {
		OthersApps screen = Robolectric.buildActivity(OthersApps.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The list fills after a network fetch, so the test waits for adapter items and for
		// laid-out rows.
		waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertFalse(((AppsData) list.getAdapter().getItem(i)).getAppPackageName().equals(screen.getPackageName()));
		assertEquals("Cricket Scores", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		NetworkImageView logo = (NetworkImageView) list.getChildAt(0).findViewById(R.id.thumbnail);
		// The server's logos are 64x48; the placeholder is not.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight() == 48);

		ComponentName installed = new ComponentName("com.example.cricket", "com.example.cricket.Main");
		// Registering an activity with a launcher filter makes the package look installed and
		// launchable, so clicking row 0 starts that activity directly.
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(installed);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(installed, launcher);
		list.performItemClick(null, 0, 0);
		assertEquals(installed, shadowOf(screen).getNextStartedActivity().getComponent());
		// Installed without a launcher activity: its store page opens.
		PackageInfo prayer = new PackageInfo();
		prayer.packageName = "com.example.prayer";
		shadowOf(screen.getPackageManager()).installPackage(prayer);
		list.performItemClick(null, 1, 0);
		assertEquals("http://play.google.com/store/apps/details?id=com.example.prayer&ref=android",
				shadowOf(screen).getNextStartedActivity().getDataString());
	}

	/** A favorite and a category in the database and in memory, a cached image and the app's preferences. */
	private static File fillAppData(Context context, DBHelper db) throws Exception {
		Report fav = new Report();
		fav.title = "Fav";
		AppData.favoritesList.add(fav);
		Category cat = new Category();
		cat.name = "Pakistan";
		AppData.categoryList.add(cat);
		// Both saves write the in-memory lists, so each table holds the one row just added.
		db.saveAppFavs(null);
		db.saveAppCategories();
		// The cache directory may not exist yet, so its parent is made before the file.
		File image = new File(AppData.getDiskCacheDir(context, "images"), "logo.png");
		image.getParentFile().mkdirs();
		assertTrue(image.createNewFile());
		// The clear is expected to set USERID to an empty string and to remove DETAILS_TEXT_SIZE
		// entirely.
		Utils.prefs(context).edit().putString("USERID", "7").putInt("DETAILS_TEXT_SIZE", 20).commit();
		return image;
	}

	@Test
	public void clearDataWipesEverythingThenRelaunches() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		DBHelper db = new DBHelper(about);
		File image = fillAppData(about, db);

		ExpandableListView drawer = (ExpandableListView) about.findViewById(R.id.lvExp);
		// The first click expands group 5, and only then has child 6 a flat position to click; it
		// opens the clear confirmation.
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 0);
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 6)), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the checkbox itself.
		CheckBox alsoFavorites = (CheckBox) shadowOf(confirm).getView();
		assertEquals("Also remove favorites.", alsoFavorites.getText().toString());
		alsoFavorites.setChecked(true);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wipe runs in the background. A newer dialog titled Closing marks its end, and only
		// then are the stores checked.
		waitFor(() -> "Closing ...".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		assertEquals(0, DrawerSignInJobTest.count(db, "CATEGORY"));
		assertEquals(0, DrawerSignInJobTest.count(db, "FAVORITES_REPORT"));
		assertFalse(image.exists());
		assertTrue(AppData.categoryList.isEmpty() && AppData.favoritesList.isEmpty());
		assertEquals("", Utils.prefs(about).getString("USERID", null));
		assertFalse(Utils.prefs(about).contains("DETAILS_TEXT_SIZE"));

		// Confirming that dialog finishes About and starts AppWindow afresh.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());
		assertEquals("com.valtelin.AppWindow", shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shredAppDataKeepsFavoritesWhenAsked() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		DBHelper db = new DBHelper(about);
		fillAppData(about, db);
		// The in-memory favorites are emptied first, so the one remaining FAVORITES_REPORT row
		// shows the table itself was kept. The list staying empty shows the shred does not refill
		// it.
		AppData.favoritesList.clear();
		Utils.shredAppData(about, null, true);
		assertEquals(0, DrawerSignInJobTest.count(db, "CATEGORY"));
		assertEquals(1, DrawerSignInJobTest.count(db, "FAVORITES_REPORT"));
		assertTrue(AppData.favoritesList.isEmpty());
	}
}
