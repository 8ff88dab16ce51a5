package com.rensalix.yelli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.pojo.EntityResponseObject;
import com.rensalix.yelli.pojo.FindMatchData;
import com.rensalix.yelli.pojo.LoginData;
import com.rensalix.yelli.pojo.MatchesData;
import com.rensalix.yelli.pojo.UserProfileData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;
import hotchemi.android.rate.AppRate;

/**
 * Base of the app's tests: the backend replacement (stubs/backend) runs in-process on the port of
 * the yelli.host setting and starts each test from its seed data; the app's static state is cleared.
 * Background work (AsyncTask, image loading, HTTP) runs on real threads, so tests wait with waitFor.
 * The helpers below are shared by several test classes.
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
		Application app = app();
		// A device has an ANDROID_ID (APIUtility.getDeviceId) and an installed app is signed
		// (MainActivity logs the signature's hash); Robolectric's start without either.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b") };
		// AppRate and SessionManager keep the first context they saw in a static, and EventBus the
		// subscribers and sticky events of earlier tests; each test has its own application. The
		// SessionManager is set to this one's, so late work of an earlier test cannot put back its own.
		setStatic(AppRate.class, "singleton", null);
		setStatic(SessionManager.class, "instance", new SessionManager(app));
		setStatic(EventBus.class, "defaultInstance", null);
		// Hermetic: pushes load https://graph.facebook.com/<id>/picture, so only local images may load.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
				.memoryCacheSize(CommonConstant.MAX_MEMORY_CACHE_SIZE)
				.diskCacheSize(CommonConstant.MAX_DISK_CACHE_SIZE)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.imageDownloader(new LocalImagesOnly(app))
				.build());
	}

	/** Stops the backend: the app's requests then fail as without a connection, until the next test. */
	public static void stopBackend() {
		backend.stop();
		backend = null;
	}

	/**
	 * Lets the app's background work of this test end first: its answer would otherwise reach the next
	 * test (a search that finds the reset server's session gone renews 100001's, ending that test's).
	 */
	@After
	public void letBackgroundWorkEnd() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	private static class LocalImagesOnly extends BaseImageDownloader {
		LocalImagesOnly(Context context) {
			super(context);
		}

		@Override
		public InputStream getStream(String uri, Object extra) throws IOException {
			if (uri.startsWith("http://127.0.0.1:") || uri.startsWith("file://")) {
				return super.getStream(uri, extra);
			}
			throw new IOException("not a local image: " + uri);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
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

	// ---- the app and the server ----

	/** This test's application. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's stored session (token, profile, tutorial flags). */
	public static SessionManager session() {
		return new SessionManager(app());
	}

	/** The app's own form builders and HTTP client. */
	public static APIUtility api() {
		return new APIUtility();
	}

	/** This device's id as the app sends it. */
	public static String deviceId() {
		return APIUtility.getDeviceId(app());
	}

	/** Posts a form to the server through the app's HTTP client and parses the answer. */
	public static <T> T post(String endpoint, List<NameValuePair> form, Class<T> type) {
		return new Gson().fromJson(api().makeHttpRequest(endpoint, "POST", form), type);
	}

	/**
	 * Signs a user in on the server as another copy of the app would and returns the session token.
	 * The test user 100001 comes with his Facebook details, which a first sign-in stores.
	 */
	public static String login(String fbId, String device) {
		boolean omar = "100001".equals(fbId);
		String[] form = { fbId, "EAAB-" + fbId, device, "2", "", "1", omar ? "Omar" : "", omar ? "male" : "",
				omar ? "03/15/1996" : "", omar ? "Austin, Texas, United States" : "" };
		return post(CommonConstant.LOGIN_ENDPOINT, api().getLoginParameter(form), LoginData.class).getToken();
	}

	/** Ends a session on the server, as signing out on another device does. */
	public static void logoutOnServer(String token) {
		post(CommonConstant.LOGOUT_ENDPOINT, api().getLogOutParameter(new String[] { token, deviceId() }), EntityResponseObject.class);
	}

	/** Likes ("1") or passes ("2") a user on the server; returns the answer's errNum (55: a match). */
	public static int likeOrPass(String token, String fbId, String action) {
		return post(CommonConstant.LIKE_DISLIKE_ENDPOINT, api().getLikeOrPassParameter(new String[] { token, deviceId(), fbId, action }),
				EntityResponseObject.class).getErrNum();
	}

	/** The facebook ids findMatches offers now. */
	public static List<String> offeredIds(String token) {
		List<String> ids = new ArrayList<String>();
		for (MatchesData card : post(CommonConstant.TODAYS_MATCHES_ENDPOINT, api().getFindMatchParameter(new String[] { token, deviceId() }),
				FindMatchData.class).getMatches()) {
			ids.add(card.getFbId());
		}
		return ids;
	}

	/** The signed-in user's current match as the server has it (errNum 51 when there is none). */
	public static CurrentMatchData serverMatch() {
		return post(CommonConstant.MY_MATCHES_ENDPOINT, api().getUserLikedParameter(new String[] { session().getUserToken(), deviceId(), null }),
				CurrentMatchData.class);
	}

	/** The test user 100001's profile as the server gives it for this token. */
	public static UserProfileData serverProfile(String token) {
		return post(CommonConstant.FETCH_PROFILE_ENDPOINT, api().getUserProfileParameter(new String[] { token, deviceId(), "100001" }),
				UserProfileData.class);
	}

	// ---- screens ----

	/** Signs 100001 in and opens his main screen past the onboarding and the profile tutorial. */
	public static MainActivity openHome() {
		signIn();
		session().setShouldShowFirstTimeLoginTutorial(false);
		session().setShouldShowFirstTimeViewProfileTutorial(false);
		return openMain();
	}

	/** The main screen as the app opens it after sign-in. */
	public static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("FROM_SPLASH", false))
				.setup().get();
	}

	/** Likes the first card, Amina, who liked him before, and waits for the current-match view. */
	public static void matchWithAmina(MainActivity main) {
		waitForCard(main, "Amina");
		click(main, R.id.likeButton);
		if (session().isFirstTimeLogin()) {
			dialog("Do you like Amina ? ").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitForCurrentMatch(main, "Amina");
	}

	/** Waits until Home shows the card of that name. */
	public static void waitForCard(MainActivity main, String name) {
		waitFor(() -> view(main, R.id.matchFoundLayout) != null && view(main, R.id.matchFoundLayout).getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_profile_name).equals(name));
	}

	/** Waits until Home shows the current match of that name. */
	public static void waitForCurrentMatch(MainActivity main, String name) {
		waitFor(() -> view(main, R.id.currentMatchLayout) != null && view(main, R.id.currentMatchLayout).getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_profile_name_current_match).equals(name));
	}

	// ---- views, dialogs, started activities ----

	/** The view of that id in the activity. */
	public static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** The text of that TextView in the activity. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of that TextView under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the view of that id. */
	public static void click(Activity activity, int id) {
		view(activity, id).performClick();
	}

	/** Taps a list's item as a user does. */
	public static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for a picture; the image loaders hand theirs over after a delay of the paused clock, so it runs on. */
	public static void waitForImage(Activity activity, int id) {
		waitFor(() -> ((ImageView) view(activity, id)).getDrawable() != null);
	}

	/** The names in a mutual friends or likes gallery. */
	public static List<String> galleryNames(Activity activity, int list) {
		ViewGroup row = (ViewGroup) ((ViewGroup) view(activity, list)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(text(row.getChildAt(i), R.id.tv_gallery_name));
		}
		return names;
	}

	/** Waits for the latest showing alert with that title and returns it. */
	public static AlertDialog dialog(String title) {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A shown alert with this message, or null. */
	public static AlertDialog shownAlert(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Waits for the next started activity of that class (earlier ones of other classes are skipped). */
	public static Intent started(Class<?> type) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (type.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
