package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.MessagesActivity;
import com.rensalix.yelli.activities.SettingsActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.fragments.HomeFragment;
import com.rensalix.yelli.fragments.ProfileFragment;
import com.rensalix.yelli.pojo.EntityResponseObject;
import com.rensalix.yelli.pojo.FindMatchData;
import com.rensalix.yelli.pojo.LoginData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** Main screen start-up (job 4), messages list (job 11), drawer and account warning (job 13). */
public class MainScreenTest extends AppHarness {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SessionManager session = new SessionManager(app);
	private final APIUtility api = new APIUtility();

	@Test
	public void startUpSendsTheDeviceFixAndShowsHome() {
		Intent main = signInAgain();
		deviceAt(29.7604, -95.3698); // Houston: only Iman (2014) lies within his 100 miles
		MainActivity activity = launch(main);
		assertNull(shownAlert(rateMessage())); // no rate prompt on the first launch
		waitFor(() -> activity.currentFragment instanceof HomeFragment);
		FindMatchData found = findMatches();
		assertEquals(1, found.getMatches().size());
		assertEquals("2014", found.getMatches().get(0).getFbId());
	}

	@Test
	public void secondLaunchPromptsRatingAndGpsOffSkipsLocation() {
		Intent main = signInAgain();
		deviceAt(29.7604, -95.3698);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity first = launch(main);
		assertNull(shownAlert(rateMessage()));
		waitFor(() -> first.currentFragment instanceof HomeFragment);
		// Location off: the Houston fix was not sent, so no distance limit; the first batch starts with Amina (2001).
		assertEquals("2001", findMatches().getMatches().get(0).getFbId());

		launch(main);
		assertTrue(shownAlert(rateMessage()).isShowing());
	}

	@Test
	public void invalidSessionShowsTheSessionDialogThatLeadsToSignIn() {
		Intent main = signInAgain();
		session.setUserToken("0badc0ffee"); // a token the server does not know (any more)
		deviceAt(30.2672, -97.7431);
		MainActivity activity = launch(main);
		String message = "Invalid session token. Please sign in again.";
		waitFor(() -> shownAlert(message) != null);
		AlertDialog dialog = shownAlert(message);
		assertEquals("Oops", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(LoginUsingFacebook.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(session.getUserToken());
		assertNull(activity.currentFragment);
	}

	@Test
	public void messagesListShowsTheCurrentMatchOrTheDefaultText() {
		Intent main = signInAgain();
		deviceAt(30.2672, -97.7431);
		MessagesActivity empty = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.messagesDefaultText).getVisibility());
		assertNull(((ListView) empty.findViewById(R.id.messagesListView)).getAdapter());
		empty.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		like("2001"); // Amina already liked him, so she becomes his current match
		session.setLastMessage("2001", "See you after Jumuah", System.currentTimeMillis() - 5 * 60000L);
		MainActivity activity = launch(main);
		waitFor(() -> MainActivity.currentMatchData != null && activity.currentFragment instanceof HomeFragment);

		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.messagesListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Amina", ((TextView) row.findViewById(R.id.matchNameView)).getText().toString());
		assertEquals("See you after Jumuah", ((TextView) row.findViewById(R.id.messageTextView)).getText().toString());
		assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(messages).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2001", chat.getStringExtra("FRIEND_FACEBOOK_ID"));
		assertTrue(messages.isFinishing());
	}

	@Test
	public void drawerItemsActAndAccountStatusFourShowsTheWarning() {
		Intent main = signInAgain();
		deviceAt(30.2672, -97.7431);
		// With a current match (Amina liked him already) Home shows her at once instead of loading cards.
		like("2001");
		final MainActivity activity = launch(main);
		waitFor(() -> activity.currentFragment instanceof HomeFragment && MainActivity.currentMatchData != null);
		ListView drawer = (ListView) activity.findViewById(R.id.list_slider_menu);
		String[] titles = { "Home", "Profile", "Settings", "Invite", "Logout" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], drawer.getAdapter().getItem(i));
		}
		click(drawer, 1);
		assertTrue(activity.currentFragment instanceof ProfileFragment);
		click(drawer, 0);
		assertTrue(activity.currentFragment instanceof HomeFragment);
		click(drawer, 2);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(drawer, 3);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Yelli"));
		// Logout posts the logout request: the server then refuses his token.
		String token = session.getUserToken();
		click(drawer, 4);
		waitFor(() -> activity.isFinishing());
		assertEquals(31, post(CommonConstant.GET_ACCOUNT_STATUS, EntityResponseObject.class,
				api.getBasicParameter(new String[] { token, deviceId() })).getErrNum());

		// Fatima (2009, account status 4) signs in on this device.
		String[] fatima = { "2009", "EAAB-fatima", deviceId(), "2", "APA91b-fatima", "1", "Fatima", "female", "10/02/1991",
				"Austin, Texas, United States" };
		LoginData login = post(CommonConstant.LOGIN_ENDPOINT, LoginData.class, api.getLoginParameter(fatima));
		// The part of a returning user's session (as the sign-in screen stores it) that the main screen reads.
		session.setUserToken(login.getToken());
		session.setFacebookId("2009");
		session.setShouldShowFirstTimeViewProfileTutorial(false);
		final MainActivity hers = launch(new Intent(app, MainActivity.class));
		waitFor(() -> hers.warningMenuIcon.getVisibility() == View.VISIBLE);
		ListView herDrawer = (ListView) hers.findViewById(R.id.list_slider_menu);
		TextView warning = (TextView) herDrawer.getAdapter().getView(0, null, herDrawer).findViewById(R.id.tv_drawer_warning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertTrue(warning.getText().toString().contains("needs attention"));
		assertEquals(View.GONE, herDrawer.getAdapter().getView(1, null, herDrawer).findViewById(R.id.tv_drawer_warning).getVisibility());
	}

	/** Signs the test user in a second time, as a returning user (no first-login tutorials). */
	private Intent signInAgain() {
		signIn();
		session.logoutUser();
		return signIn();
	}

	private void like(String fbId) {
		EntityResponseObject liked = post(CommonConstant.LIKE_DISLIKE_ENDPOINT, EntityResponseObject.class,
				api.geLikeOrPassParameter(new String[] { session.getUserToken(), deviceId(), fbId, "1" }));
		assertEquals(55, liked.getErrNum());
	}

	private FindMatchData findMatches() {
		return post(CommonConstant.TODAYS_MATCHES_ENDPOINT, FindMatchData.class, api.getFindMatchParameter(new String[] { session.getUserToken(), deviceId() }));
	}

	private void deviceAt(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private String rateMessage() {
		return app.getString(hotchemi.android.rate.R.string.rate_dialog_message);
	}

	/** The shown alert dialog with this message, or null. */
	private static AlertDialog shownAlert(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String deviceId() {
		return APIUtility.getDeviceId(app);
	}

	private static <T> T post(String endpoint, Class<T> type, List<NameValuePair> params) {
		return new Gson().fromJson(new APIUtility().makeHttpRequest(endpoint, "POST", params), type);
	}
}
