/*
 * Tests chat and push messages end to end. Each test first makes 100001 and seed user 2001 Amina a
 * match on the server, then plays Amina through her own session token (say, history), so her
 * messages change only the server's data. The app learns of them by loading or by a GCM intent
 * that the test builds with push and delivers. Every push also queues a GCMIntentService start,
 * and runPushService takes those starts in order, so each push must be matched by one
 * runPushService call before a later push's notification can be read.
 * MainActivity.currentMatchData is static and shared by the main screen and the chat screen, which
 * is how the tests check the badge and the last message.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.MatchFoundActivity;
import com.rensalix.yelli.activities.MatchedUserProfileActivity;
import com.rensalix.yelli.activities.OnboardingActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.notificationservice.ChatMessage;
import com.rensalix.yelli.notificationservice.GCMIntentService;
import com.rensalix.yelli.notificationservice.GcmBroadcastReceiver;
import com.rensalix.yelli.pojo.ChatHistoryData;
import com.rensalix.yelli.pojo.EntityResponseObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Chat and push messages: 100001 and seed user 2001 Amina (who already liked him)
 * become a match through inviteAction; Amina signs in with login to write to him.
 */
public class ChatTest extends AppHarness {

	@Before
	public void pushSender() {
		// Pushes come from Play services, which holds the permission the app's receiver requires.
		shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	@Test
	public void chatFromTheMatchLoadsHistorySendsAndOpensProfile() {
		// Amina writes before the main screen opens, so the start-up fetch already sees one unread
		// message.
		String amina = signInMatchedWithAmina();
		say(amina, "Salaam Omar");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> MainActivity.currentMatchData != null);
		assertEquals(1, MainActivity.currentMatchData.getMessageCount());

		// The user taps the match in the right drawer.
		ListView matches = (ListView) main.get().findViewById(R.id.lv_all_matches);
		// A null view is enough for the list's item handler; position 0 is the only match.
		matches.performItemClick(null, 0, 0);
		Intent open = started(ChatActivity.class);
		// Main is paused and stopped as it would be when the chat covers it.
		main.pause().stop();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		waitFor(() -> rows(chat) == 1);
		assertEquals("Amina", text(chat, R.id.chatMatchNameTextView));
		assertEquals("Salaam Omar", rowText(chat, 0));
		assertEquals(Gravity.LEFT, rowGravity(chat, 0));
		// Opening the chat marks her message read both in the app's static match and on the
		// server.
		assertEquals(0, MainActivity.currentMatchData.getMessageCount());
		assertEquals(0, serverMatch().getMessageCount());

		((EditText) chat.findViewById(R.id.chatMessageEditText)).setText("Hello Amina");
		chat.findViewById(R.id.chatSendButton).performClick();
		waitFor(() -> rows(chat) == 2);
		assertEquals("Hello Amina", rowText(chat, 1));
		assertEquals(Gravity.RIGHT, rowGravity(chat, 1));
		assertEquals("", ((EditText) chat.findViewById(R.id.chatMessageEditText)).getText().toString());
		assertEquals("Hello Amina", session().getLastMessage("2001"));
		// A stored time above 0 is what TimeUtils.getTimeAgo needs to show anything other than "".
		assertTrue(session().getLastMsgTime("2001") > 0);
		// Index 0 of Amina's history is her own "Salaam Omar", so his reply is index 1.
		List<ChatMessage> aminasView = history(amina, "100001").getMessages();
		assertEquals("100001", aminasView.get(1).getStrSenderId());
		assertEquals("Hello Amina", aminasView.get(1).getStrMessage());

		chat.findViewById(R.id.chatMatchNameTextView).performClick();
		Intent profile = started(MatchedUserProfileActivity.class);
		assertTrue(profile.getBooleanExtra(CommonConstant.IS_FROM_CHAT_SCREEN, false));
		assertEquals("2001", session().getMatchedUserFacebookId());
	}

	@Test
	public void pushedMessageReachesBadgeLastMessageNotificationAndChat() {
		String amina = signInMatchedWithAmina();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> MainActivity.currentMatchData != null);

		say(amina, "Are you there?");
		// Sending a broadcast goes through the manifest receiver, which is why the send permission
		// was granted.
		app().sendBroadcast(push("2001", "Are you there?", "1"));
		waitFor(() -> MainActivity.currentMatchData.getMessageCount() == 1);
		assertEquals("1", text(main.get(), R.id.totalMessageCount));
		assertEquals("Are you there?", MainActivity.currentMatchData.getLastMessage());
		assertEquals("Are you there?", session().getLastMessage("2001"));

		// Takes the service start queued by the push at 571 and runs it.
		Notification notification = runPushService("Are you there?");
		assertEquals("Amina", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Are you there?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the notification opens the chat with Amina; opening it reads her messages.
		Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
		// The notification may save several intents; the last is the screen that opens on top.
		Intent open = tap[tap.length - 1];
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		main.pause().stop();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		waitFor(() -> rows(chat.get()) == 1 && MainActivity.currentMatchData.getMessageCount() == 0);
		assertEquals("Are you there?", rowText(chat.get(), 0));

		// A message pushed while the chat is open shows there and is read: the badge stays at 0.
		say(amina, "Good night");
		// Calling the receiver directly still queues a service start; runPushService("Good night")
		// further down takes it, before Hana's push.
		new GcmBroadcastReceiver().onReceive(app(), push("2001", "Good night", "1"));
		waitFor(() -> rows(chat.get()) == 2 && serverMatch().getMessageCount() == 0);
		assertEquals("Good night", rowText(chat.get(), 1));
		chat.pause();
		// Main comes back to the front only to read its static match after the chat was paused.
		main.restart().resume();
		assertEquals(0, MainActivity.currentMatchData.getMessageCount());
		assertEquals("Good night", MainActivity.currentMatchData.getLastMessage());

		// A later notification tap reaches the running chat, which reloads the conversation.
		say(amina, "Still up?");
		main.pause().stop();
		// The running chat gets the tap as a new intent and must reload, since Amina's third
		// message reached it by no push.
		chat.resume().newIntent(open);
		waitFor(() -> rows(chat.get()) == 3);
		assertEquals("Still up?", rowText(chat.get(), 2));

		// Amina's and then Hana's push before a tap: the notification opens Hana's chat.
		runPushService("Good night");
		app().sendBroadcast(push("2005", "Hi from Hana", "1"));
		// An always-true condition runs the main looper once for 20 ms, enough for the broadcast
		// to be delivered.
		waitFor(() -> true);
		Intent[] hana = shadowOf(runPushService("Hi from Hana").contentIntent).getSavedIntents();
		// The last saved intent carries the sender's extras, so its sfid shows whose chat opens.
		assertEquals("2005", hana[hana.length - 1].getBundleExtra("PUSH_MESSAGE_BUNDLE").getString("sfid"));
	}

	@Test
	public void newMatchPushOpensMatchFound() {
		signIn();
		Intent start = new Intent(app(), MainActivity.class).putExtra("FROM_SPLASH", false);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
		// With the first sign-in tutorial left on, the onboarding start marks the end of start-up.
		started(OnboardingActivity.class); // start-up done: no match, first sign-in tutorial
		assertEquals(null, MainActivity.currentMatchData);

		// 55 is the server's errNum for a match; Amina liked him already in the seed data.
		assertEquals(55, likeOrPass(session().getUserToken(), "2001", "1"));
		app().sendBroadcast(push("2001", "You have a new match", "4"));
		Intent found = started(MatchFoundActivity.class);
		assertEquals("2001", found.getStringExtra("SENDER_FB_ID"));
		assertEquals("Amina", found.getStringExtra("SENDER_USERNAME"));
		// The new-match push alone fills the static match, which was null after start-up.
		assertEquals("2001", MainActivity.currentMatchData.getFacebookId());

		Intent[] tap = shadowOf(runPushService("You have a new match").contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
	}

	@Test
	public void pushFromSomeoneElseAndSendingAfterTheMatchEnded() {
		String amina = signInMatchedWithAmina();
		say(amina, "Hi");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> MainActivity.currentMatchData != null);
		// The chat is opened directly with the extras the app's own intents carry.
		Intent open = new Intent(app(), ChatActivity.class).putExtra("FRIEND_FACEBOOK_ID", "2001").putExtra("CHECK_FOR_PUSH_OR_NOT", "1");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		waitFor(() -> rows(chat) == 1 && MainActivity.currentMatchData.getMessageCount() == 0);

		// Hana (2005) is not the match: the badge, the match's last message (also the stored one the
		// messages list shows) and the chat stay as they were.
		app().sendBroadcast(push("2005", "Hi from Hana", "1"));
		waitFor(() -> true);
		assertEquals(0, MainActivity.currentMatchData.getMessageCount());
		assertEquals("Hi", MainActivity.currentMatchData.getLastMessage());
		assertEquals("Hi", session().getLastMessage("2001"));
		assertEquals(1, rows(chat));

		// Amina ends the match; the message is refused with the server's reason and stays typed.
		post(CommonConstant.DELETE_MATCH_ENDPOINT, api().getDeleteMatchParameters(new String[] { amina, "amina-device", "100001" }),
				EntityResponseObject.class);
		((EditText) chat.findViewById(R.id.chatMessageEditText)).setText("Hello?");
		// The delete was made with Amina's token, so only the server knows the match is gone when
		// he sends.
		chat.findViewById(R.id.chatSendButton).performClick();
		waitFor(() -> shownAlert("You can only message your current match") != null);
		// The refused message is not added to the list and is not cleared from the field.
		assertEquals(1, rows(chat));
		assertEquals("Hello?", ((EditText) chat.findViewById(R.id.chatMessageEditText)).getText().toString());
	}

	/** Signs 100001 in, makes the match with Amina and returns her session token. */
	private String signInMatchedWithAmina() {
		signIn();
		assertEquals(55, likeOrPass(session().getUserToken(), "2001", "1"));
		// Amina signs in on her own device id, so her session exists alongside his.
		return login("2001", "amina-device");
	}

	/**
	 * Posts as Amina only; no push follows, so each test delivers the matching push itself when it
	 * needs one.
	 */
	private void say(String aminaToken, String text) {
		ChatHistoryData sent = post(CommonConstant.SEND_CHAT_MESSAGE_ENDPOINT,
				api().getSendMessageParameter(new String[] { aminaToken, "amina-device", "100001", text }), ChatHistoryData.class);
		assertEquals(0, sent.getErrFlag());
	}

	/**
	 * Uses Amina's device id, so it is meant for her token.
	 */
	private ChatHistoryData history(String token, String friend) {
		return post(CommonConstant.GET_CHAT_HISTORY_ENDPOINT, api().getChatHistoryParameter(new String[] { token, "amina-device", friend }),
				ChatHistoryData.class);
	}

	/** The GCM push intent as the app's manifest receiver gets it. */
	private Intent push(String senderId, String text, String action) {
		// setPackage keeps the broadcast within the app; any sender other than 2001 is named Hana.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()).putExtra("message_type", "gcm")
				.putExtra("sfid", senderId).putExtra("sname", "2001".equals(senderId) ? "Amina" : "Hana")
				.putExtra("payload", text).putExtra("action", action);
	}

	/** Runs the next service the receiver started and returns the notification it posted for this text. */
	private Notification runPushService(String text) {
		// Started services come out in the order they were started; the assertion catches a push
		// whose service start was never taken.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, service).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is reused for each push, so the wait also checks that the text is this
		// push's and not an earlier one's.
		waitFor(() -> shadowOf(manager).getNotification(0) != null
				&& text.equals(String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		return shadowOf(manager).getNotification(0);
	}

	/**
	 * Counts adapter items, which includes rows the list has not laid out.
	 */
	private static int rows(ChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.chatMessagesListView)).getAdapter().getCount();
	}

	private static View row(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.chatMessagesListView);
		// A null convertView makes the adapter build a fresh row for this position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ChatActivity chat, int position) {
		return text(row(chat, position), R.id.chatRowMessageTextView);
	}

	private static int rowGravity(ChatActivity chat, int position) {
		// Only the horizontal gravity is compared: her messages sit left, his own right.
		return ((LinearLayout) row(chat, position).findViewById(R.id.chatRowContainer)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	}
}
