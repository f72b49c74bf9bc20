/*
 * Drives the push-message flow under Robolectric. A broadcast reaches the app's receiver, and the
 * started service intent is run through GCMIntentService. The tests then check the notification,
 * its tap and the screens it opens. The registration test restarts the application and watches the
 * backend's list of push registrations and the AppWindow preferences. After each start it waits on
 * the AsyncTask serial executor for the background registration to finish.
 */
package com.valtelin.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.valtelin.AppData;
import com.valtelin.AppTest;
import com.valtelin.AppWindow;
import com.valtelin.R;
import com.valtelin.data.Report;
import com.valtelin.ui.HeadlinesTab;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class GcmPushJobTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the notification manager; notifications are read back from it by ID.
	 */
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	/** The system's part: the GCM broadcast reaches the receiver, which starts the service. */
	private Intent broadcast(Intent message) {
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.valtelin"));
		// Idling the main looper delivers the broadcast, and only after that has the receiver
		// started the service whose intent is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void messageOpensHeadlinesOnItsCategory() throws Exception {
		Intent message = broadcast(new Intent().putExtra("cat", "3").putExtra("id", "77").putExtra("msg", "Floods in the north")
				.putExtra("type", "headline").putExtra("cat_name", "World"));
		// The service is created and given the intent by hand, because Robolectric records started
		// services without running them.
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		// The message ID 77 becomes the notification ID.
		waitFor(() -> notifications.size() == 1);
		Notification n = notifications.getNotification(77);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Floods in the north", n.extras.getString(Notification.EXTRA_TEXT));

		// Sending the content intent starts the first screen. After four seconds of looper time it
		// forwards to HeadlinesTab.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		AppWindow splash = Robolectric.buildActivity(AppWindow.class, tap).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HeadlinesTab.class.getName(), next.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(HeadlinesTab.class, next).setup().get().findViewById(R.id.headline_list);
		// Category 3 from the message must become the selected category, and the row at position 1
		// must be one of its reports.
		waitFor(() -> AppData.getCategory(3) != null && AppData.getCategory(3).isSelected && list.getAdapter().getCount() > 1
				&& ((Report) list.getItemAtPosition(1)).catID == 3);
	}

	@Test
	public void messageWithoutCatOpensNoCategory() throws Exception {
		Intent message = broadcast(new Intent().putExtra("id", "78").putExtra("msg", "No category").putExtra("type", "headline"));
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		// Also waiting for the wake lock to be released shows the service finished handling the
		// message.
		waitFor(() -> notifications.size() == 1 && !ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent tap = shadowOf(notifications.getNotification(78).contentIntent).getSavedIntent();
		// Without a cat extra the tap intent carries -1, which differs from the default 0 given
		// here, so the extra is really present.
		assertEquals(-1, tap.getIntExtra("brkng_news_cat", 0));
	}

	@Test
	public void messageWithoutIdIsShownAndReleasesItsWakeLock() throws Exception {
		Intent message = broadcast(new Intent().putExtra("cat", "3").putExtra("msg", "No id").putExtra("type", "headline"));
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		waitFor(() -> notifications.size() == 1 && !ShadowPowerManager.getLatestWakeLock().isHeld());
		// Without an id extra the notification is posted under ID -1.
		assertEquals("No id", notifications.getNotification(-1).extras.getString(Notification.EXTRA_TEXT));
	}

	/** Waits for the registration started in the background, after those before it. */
	private static void finishRegistration() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this countdown runs only after
		// every task queued before it, the registration included.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The test fails if the queue has not drained within 20 seconds.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	@Test
	public void startRegistersOncePerAppVersion() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("AppWindow", 0);
		List<Map<String, String>> server = backend.BackendServer.pushRegistrations();
		// The start Robolectric made may have run before the backend was up: start afresh.
		finishRegistration();
		// Clearing the preferences removes the stored registration ID and app version, so the next
		// start must register.
		prefs.edit().clear().commit();
		int before = server.size();
		app.onCreate();
		finishRegistration();
		String regId = prefs.getString("registration_id", "");
		assertEquals(before + 1, server.size());
		assertEquals(regId, server.get(before).get("regId"));
		assertEquals("android", server.get(before).get("platform"));
		assertTrue(backend.BackendServer.requests().contains("https /geonews/mobile/push/register/android/"));

		// The stored version still matches, so a second start adds no registration.
		app.onCreate();
		finishRegistration();
		assertEquals(before + 1, server.size());

		// A stored version of 0 differs from the current one and forces a new registration, after
		// which version 1 is stored.
		prefs.edit().putInt("appVersion", 0).commit();
		app.onCreate();
		finishRegistration();
		assertEquals(before + 2, server.size());
		assertEquals(1, prefs.getInt("appVersion", 0));
	}
}
