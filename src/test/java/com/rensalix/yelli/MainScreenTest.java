/*
 * Exercises the main screen's start-up and its surroundings: the location sent at launch, the
 * rating prompt, the invalid-session path, the messages list, the drawer and the account-status
 * warning. Most tests first make the test user a returning user with signInAgain and place the
 * device with deviceAt. They then build MainActivity through launch and check the fragment shown,
 * the dialogs raised and what the server offers. MessagesActivity is built separately, once before
 * and once after a current match exists.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.MessagesActivity;
import com.rensalix.yelli.activities.SettingsActivity;
import com.rensalix.yelli.fragments.HomeFragment;
import com.rensalix.yelli.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Main screen start-up, messages list, drawer and account warning. */
public class MainScreenTest extends AppHarness {

	@Test
	public void startUpSendsTheDeviceFixAndShowsHome() {
		Intent main = signInAgain();
		deviceAt(29.7604, -95.3698); // Houston: only Iman (2014) lies within his 100 miles
		MainActivity activity = launch(main);
		assertNull(shownAlert(rateMessage())); // no rate prompt on the first launch
		waitFor(() -> activity.currentFragment instanceof HomeFragment);
		// Only 2014 is offered, which shows the Houston fix reached the server.
		assertEquals("[2014]", offeredIds(session().getUserToken()).toString());
	}

	@Test
	public void secondLaunchPromptsRatingAndGpsOffSkipsLocation() {
		Intent main = signInAgain();
		deviceAt(29.7604, -95.3698);
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network providers off, the stored fix must not be sent, even though a
		// last known location exists.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity first = launch(main);
		assertNull(shownAlert(rateMessage()));
		waitFor(() -> first.currentFragment instanceof HomeFragment);
		// Location off: the Houston fix was not sent, so no distance limit; the first batch starts with Amina (2001).
		assertEquals("2001", offeredIds(session().getUserToken()).get(0));

		// A second launch with the same intent is the one that raises the rating prompt.
		launch(main);
		assertTrue(shownAlert(rateMessage()).isShowing());
	}

	@Test
	public void invalidSessionShowsTheSessionDialogThatLeadsToSignIn() {
		Intent main = signInAgain();
		session().setUserToken("0badc0ffee"); // a token the server does not know (any more)
		deviceAt(30.2672, -97.7431);
		MainActivity activity = launch(main);
		AlertDialog oops = dialog("Oops");
		// The dialog text is checked before confirming, because confirming finishes the activity.
		assertEquals("Invalid session token. Please sign in again.", shadowOf(oops).getMessage().toString());
		oops.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(LoginUsingFacebook.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Confirming cleared the token, opened the Facebook sign-in and left no fragment on the
		// main screen.
		assertNull(session().getUserToken());
		assertNull(activity.currentFragment);
	}

	@Test
	public void messagesListShowsTheCurrentMatchOrTheDefaultText() {
		Intent main = signInAgain();
		deviceAt(30.2672, -97.7431);
		MessagesActivity empty = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.messagesDefaultText).getVisibility());
		// With no current match the list has no adapter at all, and only the default text shows.
		assertNull(((ListView) empty.findViewById(R.id.messagesListView)).getAdapter());
		// Back returns to the main screen below it in the same task: no new stack is started.
		empty.onBackPressed();
		// The application's shadow is checked, so no activity was started from anywhere.
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Amina already liked him, so she becomes his current match.
		assertEquals(55, likeOrPass(session().getUserToken(), "2001", "1"));
		// 5 * 60000 ms is 300000 ms, five minutes back, which the row below renders as "5 minutes
		// ago".
		session().setLastMessage("2001", "See you after Jumuah", System.currentTimeMillis() - 5 * 60000L);
		MainActivity activity = launch(main);
		waitFor(() -> MainActivity.currentMatchData != null && activity.currentFragment instanceof HomeFragment);

		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.messagesListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Amina", ((TextView) row.findViewById(R.id.matchNameView)).getText().toString());
		assertEquals("See you after Jumuah", ((TextView) row.findViewById(R.id.messageTextView)).getText().toString());
		assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
		// A message stored for someone else is not shown in Amina's row.
		session().setLastMessage("2005", "Hi from Hana", System.currentTimeMillis());
		// A null convertView makes the adapter build the row again, so it reads the stored message
		// anew and shows none for Amina.
		assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.messageTextView)).getText().toString());
		list.performItemClick(row, 0, 0);
		// Tapping the row opens the chat for her id and finishes the list.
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
		assertEquals(55, likeOrPass(session().getUserToken(), "2001", "1"));
		final MainActivity activity = launch(main);
		waitFor(() -> activity.currentFragment instanceof HomeFragment && MainActivity.currentMatchData != null);
		ListView drawer = (ListView) activity.findViewById(R.id.list_slider_menu);
		String[] titles = { "Home", "Profile", "Settings", "Invite", "Logout" };
		// Drawer positions follow this order, and the clicks below rely on it: 1 Profile, 0 Home,
		// 2 Settings, 3 Invite.
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], drawer.getAdapter().getItem(i));
		}
		clickItem(drawer, 1);
		assertTrue(activity.currentFragment instanceof ProfileFragment);
		clickItem(drawer, 0);
		assertTrue(activity.currentFragment instanceof HomeFragment);
		clickItem(drawer, 2);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		clickItem(drawer, 3);
		// Invite starts a chooser wrapping a plain-text share intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Yelli"));

		// Fatima (2009, account status 4) signs in on this device: the part of a returning user's session
		// (as the sign-in screen stores it) that the main screen reads.
		session().logoutUser();
		// login returns the token of Fatima's new server session, and it becomes this device's
		// token.
		session().setUserToken(login("2009", deviceId()));
		session().setFacebookId("2009");
		// Turning the flag off keeps the launch from opening the profile tutorial, as for a
		// returning user.
		session().setShouldShowFirstTimeViewProfileTutorial(false);
		final MainActivity hers = launch(new Intent(app(), MainActivity.class));
		// The warning icon shows once the account status has been read.
		waitFor(() -> hers.warningMenuIcon.getVisibility() == View.VISIBLE);
		ListView herDrawer = (ListView) hers.findViewById(R.id.list_slider_menu);
		TextView warning = (TextView) herDrawer.getAdapter().getView(0, null, herDrawer).findViewById(R.id.tv_drawer_warning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertTrue(warning.getText().toString().contains("needs attention"));
		// Only the first drawer row carries the warning text.
		assertEquals(View.GONE, herDrawer.getAdapter().getView(1, null, herDrawer).findViewById(R.id.tv_drawer_warning).getVisibility());
	}

	/** Signs the test user in a second time, as a returning user (no first-login tutorials). */
	private Intent signInAgain() {
		signIn();
		session().logoutUser();
		// The second sign-in's intent is the one the tests launch the main screen with.
		return signIn();
	}

	private void deviceAt(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The fix is stamped with the current time so it counts as recent.
		fix.setTime(System.currentTimeMillis());
		// Only the GPS provider gets a last known location.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private String rateMessage() {
		// The text comes from the rating library's own resources, so the lookup matches whatever
		// it shows.
		return app().getString(hotchemi.android.rate.R.string.rate_dialog_message);
	}

	private MainActivity launch(Intent intent) {
		// setup() runs create, start and resume and makes the activity visible, so the start-up
		// requests begin at once.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}
}
