/*
 * Tests where the splash screen sends the user. Each test builds AppWindow, lets the main looper
 * run four seconds of posted work, and checks which screen was started. One test then opens the
 * headlines screen against the backend AppTest starts and waits for its category strip and list to
 * fill.
 */
package com.valtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtelin.ui.BulletinsTab;
import com.valtelin.ui.HeadlinesTab;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppWindowTest extends AppTest {
	/**
	 * Returns the intent the splash started, and fails when the splash is not finishing after four
	 * seconds.
	 */
	private Intent startApp(Intent launch) {
		AppWindow splash = Robolectric.buildActivity(AppWindow.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void startLandsOnHeadlinesFromTheServer() {
		Intent next = startApp(new Intent());
		assertEquals(HeadlinesTab.class.getName(), next.getComponent().getClassName());
		HeadlinesTab tab = Robolectric.buildActivity(HeadlinesTab.class, next).setup().get();
		LinearLayout strip = (LinearLayout) tab.findViewById(R.id.cat_strip);
		ListView list = (ListView) tab.findViewById(R.id.headline_list);
		// Waits for four strip entries and more than one list row, as the loads post their results
		// back to the main looper.
		waitFor(() -> strip.getChildCount() == 4 && list.getAdapter().getCount() > 1);
	}

	@Test
	public void bulletinNotificationOpensBulletins() {
		// A brkng_news_type extra of bulletin sends the launch to BulletinsTab instead of
		// HeadlinesTab.
		Intent next = startApp(new Intent().putExtra("brkng_news_type", "bulletin"));
		assertEquals(BulletinsTab.class.getName(), next.getComponent().getClassName());
	}
}
