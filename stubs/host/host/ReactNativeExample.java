// React Native's part of running the app's native modules: makes the modules with a React context,
// calls each @ReactMethod as JavaScript would and prints what comes back through the callbacks; the
// post id comes from tapping the notification of an FCM message.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.valtelin.AppTest;
import com.valtelin.AppWindow;
import com.valtelin.MyService;
import com.valtelin.PushNotificationModule;
import com.valtelin.ToggleNotification;
import com.valtelin.ToggleNotificationPackage;
import com.valtelin.AnalyticsEvents.AnalyticsEvents;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(HostRunner.class)
public class ReactNativeExample {
	@Test
	public void run() throws Exception {
		backend.BackendServer.start();
		ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
		List<NativeModule> modules = new ToggleNotificationPackage().createNativeModules(context);
		System.out.println("ToggleNotificationPackage modules: " + names(modules) + ", view managers: "
				+ new ToggleNotificationPackage().createViewManagers(context).size());
		ToggleNotification toggle = (ToggleNotification) modules.get(0);
		PushNotificationModule notification = new PushNotificationModule(context);
		AnalyticsEvents analytics = new AnalyticsEvents(context);
		System.out.println("Other modules: " + names(Arrays.asList(notification, analytics)));

		// The topic tasks report back on the main thread, so it runs after each call.
		for (String lang : new String[] { "english", "urdu" })
			for (boolean show : new boolean[] { false, true }) {
				// Unlike React Native, where JavaScript's calls reach @ReactMethod methods on a
				// native modules thread and callbacks run JavaScript functions, here each method
				// is called on the test thread and its callback is a Java lambda that prints.
				toggle.toggleNotification(show, lang, args -> System.out.println("toggleNotification(" + show + ", " + lang
						+ ") -> " + Arrays.toString(args) + ", topics " + FirebaseMessaging.getInstance().topics));
				shadowOf(Looper.getMainLooper()).idle();
			}
		for (String lang : new String[] { "urdu", "english" }) {
			toggle.setLanguage(lang, args -> System.out.println("setLanguage(" + lang + ") -> " + Arrays.toString(args)
					+ ", topics " + FirebaseMessaging.getInstance().topics + ", lang pref "
					+ context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", null)));
			shadowOf(Looper.getMainLooper()).idle();
		}

		notification.getType(args -> System.out.println("getType() -> " + Arrays.toString(args)));
		// An FCM message for post 4521; the user taps its notification, which starts AppWindow.
		Bundle message = new Bundle();
		message.putString("post_id", "post-4521");
		message.putString("title", "Budget passed");
		message.putString("body", "Details inside");
		message.putString("image", "http://api.newsapp.example/media/posts/4521.png");
		// Called directly, unlike on a device, where Firebase hands the message to the service
		// itself.
		Robolectric.buildService(MyService.class).create().get().onMessageReceived(new RemoteMessage(message));
		ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
		AppTest.waitFor(() -> notifications.size() > 0);
		notifications.getNotification(4521).contentIntent.send();
		Robolectric.buildActivity(AppWindow.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		notification.getType(args -> System.out.println("getType() after tapping the notification of post-4521 -> " + Arrays.toString(args)));
		notification.emptyPostId();
		notification.getType(args -> System.out.println("getType() after emptyPostId() -> " + Arrays.toString(args)));

		analytics.logEvent("HOMEPAGE", "");
		analytics.logEvent("DETAILSPAGE", "4521");
		analytics.logEvent("SHARE", "4521");
		System.out.println("logEvent -> events " + FirebaseAnalytics.getInstance(context).events);
		analytics.checkAppVersion(args -> System.out.println("checkAppVersion() -> " + Arrays.toString(args)));
	}

	private static String names(List<? extends NativeModule> modules) {
		StringBuilder names = new StringBuilder();
		for (NativeModule m : modules)
			names.append(names.length() > 0 ? ", " : "").append(m.getName());
		return names.toString();
	}
}
