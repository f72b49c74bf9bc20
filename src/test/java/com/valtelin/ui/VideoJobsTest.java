/*
 * Covers the video screens against the test backend: bulletins grouped by date, the shows grid
 * with a show's episodes, geo reports and the live stream. Each test ends in an intent starting
 * ExoPlayerActivity with a VideoListItem extra, or in a list check. Several tests seed AppData or
 * a screen's static show before building the activity, so a load can be seen dropping a stored
 * item. Failures come either from a context registered on the test HttpServer or from swapping
 * AppData.requestQueue for a queue with a fixed answer. That queue is shared, so the swap is
 * undone in finally. The last tests call AppData's list methods and JSONHelper directly.
 */
package com.valtelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;
import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.R;
import com.valtelin.data.Show;
import com.valtelin.data.Video;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Utils;
import com.velsarix.utils.ExoPlayerActivity;
import com.velsarix.utils.VideoListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoJobsTest extends AppTest {
	private static Video video(int id, Date date) {
		Video v = new Video();
		v.remoteID = id;
		v.title = "Video " + id;
		v.date = date;
		return v;
	}

	/** Waits for the screen to start the player and returns the item it plays. */
	private static VideoListItem played(Activity screen) {
		// Peeks until a start appears and only then takes it, so the intent is consumed once.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
		return play.getParcelableExtra("videoItem");
	}

	private static String aboutText() {
		// Reads a text view inside the latest alert's own layout, so the about dialog must use
		// that layout.
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) about.findViewById(R.id.show_dlg_text)).getText().toString();
	}

	@Test
	public void bulletinsByDateNewestFirstRefreshAndPlay() throws Exception {
		// Stored earlier; the server now lists it in to_delete.
		Date hourAgo = Utils.getDateObj(new SimpleDateFormat("dd MMM yy", Locale.US).format(new Date(System.currentTimeMillis() - 3600000)));
		AppData.addToBulletinsVideoList(video(505, hourAgo), RuntimeEnvironment.getApplication(), false);
		BulletinsTab tab = Robolectric.buildActivity(BulletinsTab.class).setup().get();
		waitFor(() -> "4 Bulletins downloaded.".equals(ShadowToast.getTextOfLatestToast()));

		LinearLayout days = (LinearLayout) tab.findViewById(R.id.bulletins_layout);
		List<Integer> ids = new ArrayList<Integer>();
		Date last = null;
		// Each child of bulletins_layout is one day with a date header and a grid. Dates must
		// strictly fall down the layout, and the ids across all grids must be 504 to 501 with 505
		// gone.
		for (int i = 0; i < days.getChildCount(); i++) {
			Date day = new SimpleDateFormat("dd MMM, yyyy", Locale.US).parse(((TextView) days.getChildAt(i).findViewById(R.id.dateView)).getText().toString());
			assertTrue(last == null || day.before(last));
			last = day;
			GridView grid = (GridView) days.getChildAt(i).findViewById(R.id.videosGridView);
			for (int j = 0; j < grid.getAdapter().getCount(); j++)
				ids.add(((Video) grid.getAdapter().getItem(j)).remoteID);
		}
		assertEquals(List.of(504, 503, 502, 501), ids);

		shadowOf(tab).clickMenuItem(R.id.headline_refresh);
		// A second load that finds nothing new ends with the up-to-date message.
		waitFor(() -> "Bulletins are up to date.".equals(ShadowToast.getTextOfLatestToast()));

		((GridView) days.getChildAt(0).findViewById(R.id.videosGridView)).performItemClick(null, 0, 0);
		VideoListItem item = played(tab);
		assertEquals("http://api.mediahost.example/vod/504.mp4", item.url);
		assertEquals("Noon bulletin", item.title);
	}

	@Test
	public void bulletinsRefreshEndsWhenTheServerFails() {
		BulletinsTab tab = Robolectric.buildActivity(BulletinsTab.class).setup().get();
		waitFor(() -> "4 Bulletins downloaded.".equals(ShadowToast.getTextOfLatestToast()));
		LinearLayout days = (LinearLayout) tab.findViewById(R.id.bulletins_layout);
		// The first day view is kept so the wait can see the layout rebuilt after the failed
		// refresh.
		View shown = days.getChildAt(0);
		// The list path answers 503 until its context is removed in finally, so the override does
		// not outlive this test.
		HttpServer server = answer("/geonews/android/video/list/", 503, "{\"message\":\"busy\"}");
		try {
			shadowOf(tab).clickMenuItem(R.id.headline_refresh);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// The loading dialog must close even though the request failed.
			waitFor(() -> !loading.isShowing() && days.getChildAt(0) != shown);
		} finally {
			server.removeContext("/geonews/android/video/list/");
		}
	}

	@Test
	public void showsGridOpensEpisodesWithAboutRefreshAndPlay() {
		// Show 9 is seeded in the shared list, and the wait requires the load to remove it while
		// the grid holds three shows.
		AppData.showList.add(show(9, 0, "Dropped"));
		ShowsTab tab = Robolectric.buildActivity(ShowsTab.class).setup().get();
		GridView shows = (GridView) tab.findViewById(R.id.videosGridView);
		waitFor(() -> shows.getAdapter().getCount() == 3 && AppData.getShow(9) == null);

		shows.performItemClick(null, 1, 1);
		ShowEpisodes episodes = Robolectric.buildActivity(ShowEpisodes.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		assertEquals("Sports Hour", ShowEpisodes.show.name);
		// The episodes header holds a single view.
		assertEquals(1, ((LinearLayout) episodes.findViewById(R.id.header_layout)).getChildCount());
		GridView grid = (GridView) episodes.findViewById(R.id.videosGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);

		shadowOf(episodes).clickMenuItem(R.id.shows_about);
		assertEquals("Highlights and interviews.", aboutText());

		// Clearing the static list first makes the size check prove that the refresh refilled it
		// with two episodes.
		ShowEpisodes.show.videoList.clear();
		shadowOf(episodes).clickMenuItem(R.id.shows_refresh);
		waitFor(() -> ShowEpisodes.show.videoList.size() == 2);

		grid.performItemClick(null, 0, 0);
		VideoListItem item = played(episodes);
		assertEquals("http://api.mediahost.example/vod/712.mp4", item.url);
		assertEquals("Sports Hour", item.showName);
	}

	@Test
	public void geoReportsListRefreshAndPlay() {
		GeoReports reports = Robolectric.buildActivity(GeoReports.class).setup().get();
		GridView grid = (GridView) reports.findViewById(R.id.videosGridView);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		// The static list is emptied so the count of 3 can only come from the refresh.
		GeoReports.show.videoList.clear();
		shadowOf(reports).clickMenuItem(R.id.headline_refresh);
		waitFor(() -> GeoReports.show.videoList.size() == 3);

		grid.performItemClick(null, 0, 0);
		VideoListItem item = played(reports);
		assertEquals("http://api.mediahost.example/vod/603.mp4", item.url);
		assertEquals("The night market", item.title);
	}

	@Test
	public void geoReportsReopenedRefreshDropsAWithdrawnClip() {
		ActivityController<GeoReports> first = Robolectric.buildActivity(GeoReports.class).setup();
		waitFor(() -> ((GridView) first.get().findViewById(R.id.videosGridView)).getAdapter().getCount() == 3);
		// Stored earlier; the server now lists it in to_delete.
		GeoReports.show.videoList.add(video(604, new Date()));
		first.pause().stop().destroy();
		GeoReports reports = Robolectric.buildActivity(GeoReports.class).setup().get();
		GridView grid = (GridView) reports.findViewById(R.id.videosGridView);
		assertEquals(4, grid.getAdapter().getCount());

		shadowOf(reports).clickMenuItem(R.id.headline_refresh);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The refresh removes 604 from the list and from getClip.
		assertNull(reports.getClip(604));
	}

	private static LiveStream startLive() {
		LiveStream live = Robolectric.buildActivity(LiveStream.class).setup().get();
		waitFor(() -> ((ViewPager) live.findViewById(R.id.pager)).getChildCount() == 1);
		return live;
	}

	private static void tapPlay(LiveStream live) {
		ViewGroup page = (ViewGroup) ((ViewPager) live.findViewById(R.id.pager)).getChildAt(0);
		// The play control is the page's last child.
		page.getChildAt(page.getChildCount() - 1).performClick();
	}

	@Test
	public void watchLiveNormalThenHd() {
		LiveStream live = startLive();
		View quality = live.findViewById(R.id.live_quality);
		// The description names the quality a tap would select, so it reads high while normal
		// plays.
		assertEquals("Select high quality", quality.getContentDescription());
		tapPlay(live);
		waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
		Intent play = shadowOf(live).getNextStartedActivity();
		assertTrue(play.getBooleanExtra("live", false));
		assertEquals("http://api.example/live/acme/stream.m3u8", ((VideoListItem) play.getParcelableExtra("videoItem")).url);

		// Tapping switches to high quality, shows a toast, flips the description and makes the
		// next play use the _hd stream.
		quality.performClick();
		assertEquals("Switched to high quality", ShadowToast.getTextOfLatestToast());
		assertEquals("Select normal quality", quality.getContentDescription());
		tapPlay(live);
		assertEquals("http://api.example/live/acme/stream_hd.m3u8", played(live).url);
	}

	/** The live URL list as a server with the given status and body would answer it. */
	private static void liveAnswer(int status, String body) {
		// The running queue is stopped before being replaced. The new queue has one network thread
		// that answers every request with the given status and body, and throws Volley's
		// ServerError for any status other than 200.
		AppData.requestQueue.stop();
		AppData.requestQueue = new RequestQueue(new NoCache(), request -> {
			NetworkResponse response = new NetworkResponse(status, body.getBytes(), false, 0, new ArrayList<>());
			if (status != 200)
				throw new ServerError(response);
			return response;
		}, 1);
		AppData.requestQueue.start();
	}

	@Test
	public void liveUrlListErrorsAndHdWithoutHdUrl() {
		Context app = RuntimeEnvironment.getApplication();
		// High quality is switched on before the screen starts. Given a one-entry list, the player
		// still gets that entry.
		AppData.switchLiveQuality(app);
		// The real queue is kept so finally can restore and restart it for later tests.
		RequestQueue real = AppData.requestQueue;
		try {
			LiveStream live = startLive();
			liveAnswer(200, "[\"http://api.example/live/acme/only.m3u8\"]");
			tapPlay(live);
			assertEquals("http://api.example/live/acme/only.m3u8", played(live).url);

			// A 503 with a JSON message shows that message. A 500 with a non-JSON body and a 200
			// with an empty list both show Server_Msg, and no case starts the player.
			String[][] cases = { { "503", "{\"message\":\"Off air\"}", "Off air" },
					{ "500", "busy", app.getString(R.string.Server_Msg) },
					{ "200", "[]", app.getString(R.string.Server_Msg) } };
			for (String[] c : cases) {
				// Resetting the toasts lets the wait see only this case's message.
				ShadowToast.reset();
				liveAnswer(Integer.parseInt(c[0]), c[1]);
				tapPlay(live);
				waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals(c[2], ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(live).getNextStartedActivity());
			}
		} finally {
			AppData.requestQueue.stop();
			AppData.requestQueue = real;
			real.start();
		}
	}

	@Test
	public void bulletinsGroupByDateSkipUndatedAndShowsUpdateInPlace() {
		Context app = RuntimeEnvironment.getApplication();
		Date day = Utils.getDateObj("01 Mar 24");
		// Videos 1 and 3 share 01 Mar 24 and form one day, while 2 makes a second day. Re-adding 3
		// or adding the undated 4 answers false and changes nothing.
		assertTrue(AppData.addToBulletinsVideoList(video(1, day), app, false));
		assertTrue(AppData.addToBulletinsVideoList(video(3, Utils.getDateObj("01 Mar 24")), app, false));
		assertTrue(AppData.addToBulletinsVideoList(video(2, Utils.getDateObj("02 Mar 24")), app, false));
		assertFalse(AppData.addToBulletinsVideoList(video(3, day), app, false));
		assertFalse(AppData.addToBulletinsVideoList(video(4, null), app, false));
		assertEquals(2, AppData.bulletinList.size());
		// Index 0 is the 01 Mar day, and within it 3 precedes 1, so the higher id comes first
		// within a day.
		assertEquals(3, AppData.bulletinList.get(0).videoList.get(0).remoteID);
		assertEquals(2, AppData.bulletinList.get(0).videoList.size());

		Show first = show(1, 2, "Old"), second = show(2, 1, "B"), update = show(1, 0, "New");
		update.urlLogo = "http://api.mediahost.example/media/new.png";
		AppData.addToShowList(first, app);
		AppData.addToShowList(second, app);
		// Shows are ordered by sortID, second (1) before first (2). The update with id 1 and
		// sortID 0 changes first in place, copying its name and logo, and moves it to the front
		// without adding an entry.
		assertEquals(List.of(second, first), AppData.showList);
		AppData.addToShowList(update, app);
		assertEquals(List.of(first, second), AppData.showList);
		assertEquals("New", first.name);
		assertEquals(update.urlLogo, first.urlLogo);
	}

	private static Show show(int id, int sortID, String name) {
		Show s = new Show();
		s.remoteID = id;
		s.sortID = sortID;
		s.name = name;
		s.urlLogo = s.urlWallpaper = "";
		return s;
	}

	@Test
	public void videoListDatesAndSkippedItems() throws Exception {
		Show show = show(7, 0, "S");
		// Item 1 has a readable date. Item 2's date "soon" leaves date null but keeps the video,
		// and item 3, lacking url_cdn and date, is dropped. Each kept video gets the show's id.
		List<Video> list = JSONHelper.buildVideoList(show, "{\"data\":[{\"id\":1,\"title\":\"a\",\"url_cdn\":\"u\",\"date\":\"05 Jan 24\"},"
				+ "{\"id\":2,\"title\":\"b\",\"url_cdn\":\"u\",\"date\":\"soon\"},{\"id\":3,\"title\":\"no url\"}]}");
		assertEquals(2, list.size());
		assertEquals("05 Jan 24", list.get(0).getDate());
		assertNull(list.get(1).date);
		assertEquals(7, list.get(1).showID);
	}
}
