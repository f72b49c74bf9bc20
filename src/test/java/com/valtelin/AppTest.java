package com.valtelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valtelin.db.DBHelper;
import com.valtelin.ui.Drawer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import host.HostRunner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the backend replacement runs and the app's static data and database start empty. */
@RunWith(HostRunner.class)
@Config(shadows = AppTest.UpShadow.class)
public abstract class AppTest {
	/** Robolectric's host does nothing on navigateUpTo; the system finishes the screen and shows the one above. */
	@Implements(Activity.class)
	public static class UpShadow extends ShadowActivity {
		@Implementation
		protected boolean navigateUpTo(Intent up) {
			realActivity.startActivity(up);
			realActivity.finish();
			return true;
		}
	}

	@Before
	public void startBackend() {
		backend.BackendServer.start();
		Drawer.destroyData();
		AppData.foregroundActivity = "null";
		// The shared helper would keep the previous test's context and database file.
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
	}

	/** Puts every network of the device in the state, as the app sees it. */
	public static void network(NetworkInfo.State state) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(state);
	}

	/**
	 * The running backend answers the path with the status and body (none when empty), until the
	 * context is removed from the server returned.
	 */
	public static HttpServer answer(String path, int status, String body) {
		HttpServer server = (HttpServer) ((Map<?, ?>) System.getProperties().get("backend.server.state")).get("server");
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
			ex.getResponseBody().write(body.getBytes());
			ex.close();
		});
		return server;
	}

	/** Runs the main looper until the condition holds, as background loads post back to it. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
