package com.valtelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtelin.ui.Drawer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: the backend replacement runs and the app's static data starts empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startBackend() {
		backend.BackendServer.start();
		Drawer.destroyData();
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
