/*
 * Tests the push path from message to tap. A data message handed to MyService must post one
 * notification per message, with an id taken from the digits of its post id and with the title,
 * body and a picture downloaded from the image URL. Tapping it must open AppWindow and leave the
 * post id readable through PushNotificationModule. Further tests cover the notification switch,
 * empty messages, messages arriving together, messages without post id or image, and one analytics
 * event per logEvent call.
 */
package com.valtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.valtelin.AnalyticsEvents.AnalyticsEvents;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class FcmPushJobTest extends AppTest {
	private static final String IMAGE = "http://api.newsapp.example/media/posts/4521.png";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Records every notification the app posts, so tests can count them and read them back by id.
	 */
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	/** A data message as the Firebase stand-in hands it to the service. */
	private static Intent message(String postId) {
		// Every message carries the same title, body and image; only the post id differs unless a
		// test overrides an extra.
		return new Intent().putExtra("post_id", postId).putExtra("title", "Budget passed").putExtra("body", "Details inside")
				.putExtra("image", IMAGE);
	}

	private static void deliver(Intent message) {
		// Goes through create and startCommand, so the message takes the service's start path
		// instead of a direct onMessageReceived call.
		Robolectric.buildService(MyService.class, message).create().startCommand(0, 1);
	}

	@Test
	public void messagePostsItsImageTitleAndBody() throws Exception {
		deliver(message("p45-21"));
		// A wait is needed because the picture is fetched off the main thread before the
		// notification is posted.
		waitFor(() -> notifications.size() == 1);
		// Post id p45-21 is expected under notification id 4521, so only its digits count.
		Notification n = notifications.getNotification(4521);
		assertEquals("Budget passed", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Details inside", n.extras.getString(Notification.EXTRA_TEXT));
		Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
		// The same image is fetched straight from the backend, and its width and one pixel must
		// match the picture in the notification.
		try (InputStream in = new URL(IMAGE).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(served.getWidth(), picture.getWidth());
			assertEquals(served.getPixel(1, 1), picture.getPixel(1, 1));
		}
		// Fires the tap's PendingIntent, which must start AppWindow.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(AppWindow.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(AppWindow.class, tap).setup();
		// Four seconds of main looper time let the splash run before the post id is read.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		Object[] type = new Object[1];
		// getType hands the stored id to its callback as the first argument, here the digits 4521
		// as text.
		new PushNotificationModule(new ReactApplicationContext(app)).getType(args -> type[0] = args[0]);
		assertEquals("4521", type[0]);
	}

	@Test
	public void nothingPostedWithoutDataOrWhileSwitchedOff() {
		ToggleNotification toggle = new ToggleNotification(app);
		// Notifications are switched off, so message 1 must post nothing.
		toggle.toggleNotification(false, "english", result -> {});
		deliver(message("1"));
		toggle.toggleNotification(true, "english", result -> {});
		// A message with no extras at all must post nothing either.
		deliver(new Intent().putExtras(new Bundle()));
		// Same image as message 1: had that one been loaded, both would land together.
		deliver(message("2"));
		waitFor(() -> notifications.size() > 0);
		// Only message 2 is posted; a count of 1 also shows that message 1 and the empty message
		// posted nothing.
		assertNotNull(notifications.getNotification(2));
		assertEquals(1, notifications.size());
	}

	@Test
	public void messagesArrivingTogetherEachPostTheirOwn() {
		// Images no other test loads, so neither is ready before both messages are in.
		MyService service = Robolectric.buildService(MyService.class).create().get();
		// Both messages go straight to onMessageReceived, one right after the other, and each
		// image path has 4521 replaced by that message's own post id.
		service.onMessageReceived(new RemoteMessage(message("7").putExtra("image", IMAGE.replace("4521", "7")).getExtras()));
		service.onMessageReceived(new RemoteMessage(message("8").putExtra("image", IMAGE.replace("4521", "8"))
				.putExtra("title", "Second").getExtras()));
		// Both must appear, each with its own title, so the second message neither replaces nor
		// drops the first.
		waitFor(() -> notifications.size() == 2);
		assertEquals("Budget passed", notifications.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Second", notifications.getNotification(8).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void messageWithoutPostIdOrImageIsPosted() {
		deliver(new Intent().putExtra("title", "Polls open").putExtra("body", "Vote today"));
		waitFor(() -> notifications.size() == 1);
		// With no post id the notification is expected under id 0.
		assertEquals("Vote today", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void analyticsLogsOneEventPerCall() {
		List<String> events = FirebaseAnalytics.getInstance(app).events;
		// The events list is read before the calls, so only the two events logged here are
		// compared.
		int before = events.size();
		AnalyticsEvents analytics = new AnalyticsEvents(new ReactApplicationContext(app));
		analytics.logEvent("HOMEPAGE", "");
		analytics.logEvent("SHARE", "4521");
		// Each entry is the event name followed by its Bundle; an empty value is stored as the
		// event name itself, so HOMEPAGE maps to HOMEPAGE while SHARE maps to 4521.
		assertEquals(Arrays.asList("HOMEPAGE Bundle[{HOMEPAGE=HOMEPAGE}]", "SHARE Bundle[{SHARE=4521}]"), events.subList(before, events.size()));
	}
}
