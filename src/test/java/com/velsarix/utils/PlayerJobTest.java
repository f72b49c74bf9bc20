/*
 * Robolectric tests for the app's two video player screens, started with the intent that
 * Util.playUrl builds from a VideoListItem. playIntent records that intent, and shown flattens the
 * video frame's non-button texts into one "text|" string. Each test waits for that string before
 * checking the lifecycle steps it drives through ActivityController.
 */
package com.velsarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtelin.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

public class PlayerJobTest extends AppTest {
	/**
	 * Every item plays this address; the replacement item adds "?cast" so its text can be told
	 * apart.
	 */
	private static final String URL = "http://api.mediahost.example/vod/504.mp4";

	/** The intent a screen starts through Util.playUrl. */
	private static Intent playIntent(boolean live) throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Util.playUrl(screen, new VideoListItem("504", "Noon bulletin", "Video", URL, null, null, null, null, "preroll", null, false), live);
		// Robolectric records the started intent instead of launching it, so each test builds the
		// player from it.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The texts shown in the video frame (buttons left out). */
	private static String shown(View view) {
		// Buttons are TextViews too, so they are ruled out first; any other text adds "text|", so
		// a title and a status give "Noon bulletin|Playing|".
		if (view instanceof TextView)
			return view instanceof Button ? "" : ((TextView) view).getText() + "|";
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.append(shown(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}

	@Test
	public void playsTheItemAndReleasesOnLeaving() throws Exception {
		ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, playIntent(false)).setup();
		View frame = player.get().findViewById(R.id.video_frame);
		waitFor(() -> shown(frame).equals("Noon bulletin|MP4 " + URL + "|Playing|"));
		// Read once playback is on, so the same lock can still be checked after the screen is
		// destroyed.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		player.pause();
		assertEquals("Noon bulletin|MP4 " + URL + "|Paused|", shown(frame));
		player.resume();
		assertEquals("Noon bulletin|MP4 " + URL + "|Playing|", shown(frame));
		// The lifecycle steps go in order; destroy must release the lock and clear the frame's
		// texts.
		player.pause().stop().destroy();
		assertFalse(lock.isHeld());
		assertEquals("", shown(frame));
	}

	@Test
	public void actionBarPlayerPlaysTheSameExtras() throws Exception {
		Intent intent = playIntent(true);
		// Same package, other class, so the action bar player gets the extras that playUrl wrote.
		intent.setClassName(intent.getComponent().getPackageName(), ExoPlayerActionBarActivity.class.getName());
		ExoPlayerActionBarActivity player = Robolectric.buildActivity(ExoPlayerActionBarActivity.class, intent).setup().get();
		View frame = player.findViewById(R.id.video_frame);
		// With live set to true, the test expects "LIVE: " before the title and HLS instead of
		// MP4.
		waitFor(() -> shown(frame).equals("LIVE: Noon bulletin|HLS " + URL + "|Playing|"));
		assertTrue(player.getSupportActionBar().isShowing());
	}

	@Test
	public void aCastEnabledItemReplacesOneWithoutCasting() throws Exception {
		// Built by hand, so the test relies on "live" and "videoItem" being the extras the players
		// read.
		Intent cast = new Intent().putExtra("live", false).putExtra("videoItem",
				new VideoListItem("505", "Evening bulletin", "Video", URL + "?cast", null, null, null, null, "preroll", null, true));
		ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, playIntent(false)).setup();
		// Delivered to the running player, which must switch its frame to the new item.
		player.newIntent(cast);
		View frame = player.get().findViewById(R.id.video_frame);
		waitFor(() -> shown(frame).equals("Evening bulletin|MP4 " + URL + "?cast|Playing|"));

		Intent first = playIntent(false);
		first.setClassName(first.getComponent().getPackageName(), ExoPlayerActionBarActivity.class.getName());
		ActivityController<ExoPlayerActionBarActivity> barPlayer = Robolectric.buildActivity(ExoPlayerActionBarActivity.class, first).setup();
		barPlayer.newIntent(cast);
		View barFrame = barPlayer.get().findViewById(R.id.video_frame);
		waitFor(() -> shown(barFrame).equals("Evening bulletin|MP4 " + URL + "?cast|Playing|"));
	}
}
