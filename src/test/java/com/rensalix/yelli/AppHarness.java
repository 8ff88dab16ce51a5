package com.rensalix.yelli;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.Session;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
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

	/**
	 * Signs the test user (Facebook id 100001 of the Facebook stand-in) in through the launcher's
	 * sign-in button and returns the intent of the screen it goes to next (TellUsAboutYouActivity on
	 * a first sign-in, MainActivity after). The session is then in SessionManager.
	 */
	public static Intent signIn() {
		final ActivityController<LoginUsingFacebook> login = Robolectric.buildActivity(LoginUsingFacebook.class).setup();
		login.get().findViewById(R.id.btn_facebook_login).performClick();
		waitFor(() -> login.get().isFinishing());
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		login.pause().stop().destroy();
		return next;
	}
}
