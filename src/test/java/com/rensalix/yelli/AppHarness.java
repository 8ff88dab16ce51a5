package com.rensalix.yelli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.facebook.Session;
import com.rensalix.yelli.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend replacement (stubs/backend) runs in-process on the port of
 * the yelli.host setting and starts each test from its seed data; the app's static state is cleared.
 * Background work (AsyncTask, image loading, HTTP) runs on real threads, so tests wait with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	private static BackendServer backend;

	@Before
	public void startBackendAndClearAppState() {
		if (backend == null) {
			backend = BackendServer.start(URI.create(System.getProperty("yelli.host")).getPort());
		} else {
			backend.reset();
		}
		MainActivity.currentMatchData = null;
		YelliApplication.myCurrentLocation = null;
		Session.setActiveSession(null);
		EventBus.getDefault().removeAllStickyEvents();
		// A device has an ANDROID_ID (APIUtility.getDeviceId); Robolectric's starts empty.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached in 10 s");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
