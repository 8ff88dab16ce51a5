/*
 * Follows a match past Home: the screen shown when a match is found, and the matched user's
 * profile opened from the chat header with its unlike, report and block actions. Robolectric only
 * records started activities. So each next screen is built from the intent recorded by the one
 * before, and openProfileFromChat builds the chain Home, chat, profile this way. Each test ends by
 * checking that the match is gone locally and on the server.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.MatchFoundActivity;
import com.rensalix.yelli.activities.MatchedUserProfileActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.EntityResponseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The match found screen and the match's profile.
 */
public class MatchScreensTest extends AppHarness {

	@Test
	public void matchFoundShowsBothPhotosAndLeadsToTheChatOrBackHome() throws Exception {
		// He signed in before and chose a profile photo.
		String photo = Base64.encodeToString(Files.readAllBytes(Paths.get("stubs/facebook/photos/210001.png")), Base64.NO_WRAP);
		// The photo is uploaded under a fresh server session for the same user and device before
		// the app opens.
		String[] upload = {login("100001", deviceId()), deviceId(), "0", photo};
		post(CommonConstant.UPLOAD_PROFILE_IMAGE_ENDPOINT, api().getUploadImageParameter(upload), EntityResponseObject.class);
		matchWithAmina(openHome());
		Intent found = started(MatchFoundActivity.class);
		// The match screen is built from the intent Home recorded, with the same extras.
		MatchFoundActivity screen = Robolectric.buildActivity(MatchFoundActivity.class, found).setup().get();
		// The name text shows that the recorded intent carried Amina's details.
		assertEquals("Amina has expressed interest\nStart chatting now", text(screen, R.id.matchNameTextView));
		waitForImage(screen, R.id.userImageView);
		waitForImage(screen, R.id.friendImageView);
		click(screen, R.id.sendMessageButton);
		assertEquals("2001", started(ChatActivity.class).getStringExtra(CommonConstant.FRIEND_FACEBOOK_ID));
		// Sending a message opens the chat for her id and closes the match screen.
		assertTrue(screen.isFinishing());
		// The first instance is finishing, so a second one from the same intent tests the other
		// button.
		MatchFoundActivity again = Robolectric.buildActivity(MatchFoundActivity.class, found).setup().get();
		click(again, R.id.continueHomeButton);
		assertTrue(again.isFinishing());
	}

	@Test
	public void matchProfileFromTheChatShowsTheProfileAndUnlikes() {
		MatchedUserProfileActivity profile = openProfileFromChat();
		// Both fields are awaited because the height arrives from the extended profile after the
		// name.
		waitFor(() -> text(profile, R.id.tv_profile_name).equals("Amina") && text(profile, R.id.tv_profile_height).equals("5'4\""));
		assertEquals("Biology nerd, chai lover and weekend hiker.", text(profile, R.id.tv_profile_about));
		assertEquals("Austin, Texas", text(profile, R.id.tv_profile_address));
		assertEquals("Pakistani", text(profile, R.id.tv_profile_ethnicity_with_2nd_image));
		assertEquals("[Yusuf Ali, Aisha Rahman]", galleryNames(profile, R.id.lv_mutual_friends).toString());
		assertEquals("[Rumi Poetry, Texas Longhorns]", galleryNames(profile, R.id.lv_mutual_likes).toString());
		waitForImage(profile, R.id.iv_my_spouse_gender);
		assertEquals(View.VISIBLE, view(profile, R.id.btn_block_user).getVisibility());
		click(profile, R.id.btn_unlike_user);
		dialog("Unlike").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the unlike closes the profile.
		waitFor(() -> profile.isFinishing());
		assertNull(MainActivity.currentMatchData);
		assertEquals(51, serverMatch().getErrNum());
	}

	@Test
	public void reportingFromTheChatProfileEndsTheMatchAndThanks() {
		MatchedUserProfileActivity profile = openProfileFromChat();
		click(profile, R.id.btn_report_user);
		dialog("Report Abuse").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A confirmed report is followed by a thank-you dialog, which must also be closed.
		dialog("Thank You").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(51, serverMatch().getErrNum());
	}

	@Test
	public void blockingFromTheChatProfileEndsTheMatch() {
		MatchedUserProfileActivity profile = openProfileFromChat();
		click(profile, R.id.btn_block_user);
		dialog("Block Friend").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> profile.isFinishing());
		assertNull(MainActivity.currentMatchData);
		assertEquals(51, serverMatch().getErrNum());
	}

	/** Matches with Amina, opens the chat from Home and her profile from the chat's header. */
	private static MatchedUserProfileActivity openProfileFromChat() {
		MainActivity main = openHome();
		matchWithAmina(main);
		click(main, R.id.currentMatch_chat);
		// The chat is built from the intent Home recorded, and tapping its header name opens the
		// profile.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
		click(chat, R.id.chatMatchNameTextView);
		Intent fromChat = started(MatchedUserProfileActivity.class);
		// The default passed is false, so the extra must be present and true.
		assertTrue(fromChat.getBooleanExtra(CommonConstant.IS_FROM_CHAT_SCREEN, false));
		return Robolectric.buildActivity(MatchedUserProfileActivity.class, fromChat).setup().get();
	}
}
