package com.rensalix.yelli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.Session;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.utility.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import hotchemi.android.rate.AppRate;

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
		Application app = RuntimeEnvironment.getApplication();
		// A device has an ANDROID_ID (APIUtility.getDeviceId) and an installed app is signed
		// (MainActivity logs the signature's hash); Robolectric's start without either.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b") };
		// AppRate and SessionManager keep the first context they saw in a static, and EventBus the
		// subscribers and sticky events of earlier tests; each test has its own application.
		clearStatic(AppRate.class, "singleton");
		clearStatic(SessionManager.class, "instance");
		clearStatic(EventBus.class, "defaultInstance");
	}

	private static void clearStatic(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, or fails after thirty seconds. A condition that
	 * throws (a view not there yet) counts as not holding.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			// The clock moves too: Picasso hands finished images over after a delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				last = e;
			}
		}
		throw new AssertionError("condition not reached in 30 s", last);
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
