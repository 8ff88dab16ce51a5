/*
 * Drives the Home screen end to end under Robolectric. Each test opens Home, waits for a card or a
 * current match by name and acts through clicks and the dialogs they raise. It then checks both
 * the screen and the server's side of the user through serverMatch, offeredIds and session. Some
 * tests end the session behind the app's back with logoutOnServer or a second login and watch how
 * the next request recovers. One test builds CustomCardStackAdapter on its own to check how a
 * reused card view is filled.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.MatchFoundActivity;
import com.rensalix.yelli.activities.MatchedUserProfileActivity;
import com.rensalix.yelli.adapters.CustomCardStackAdapter;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.EntityResponseObject;
import com.rensalix.yelli.pojo.MatchesData;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home: today's cards with their profiles, like and pass, the current match and its
 * actions, and the findMatches answers that end or interrupt the browsing.
 */
public class HomeTest extends AppHarness {

	@Test
	public void browsingShowsTheCardWithProfileSectionsPhotosAndMutualLists() throws Exception {
		// The player knows the raw video by its place in the package (each open gives a new descriptor).
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "package@" + offset);
		AssetFileDescriptor fd = app().getResources().openRawResourceFd(R.raw.bg_video);
		// MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay, so preparing it
		// completes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The descriptor was only needed to build the key, so it is closed before Home opens the
		// resource itself.
		fd.close();
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player the app creates is collected here, so the first one can be checked after
		// the surface exists.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = openHome();
		waitForCard(main, "Amina");
		assertEquals("Austin, Texas", text(main, R.id.tv_profile_address));
		assertEquals("Biology nerd, chai lover and weekend hiker.", text(main, R.id.tv_profile_about));
		assertEquals("BS Biology", text(main, R.id.tv_profile_education_honors_degree));
		assertEquals("(Dell)", text(main, R.id.tv_profile_employee_company_with_image));
		// The extended profile's answers fill their sections.
		waitFor(() -> text(main, R.id.tv_profile_height).equals("5'4\""));
		assertEquals("Pakistani", text(main, R.id.tv_profile_ethnicity_with_2nd_image));
		assertEquals("I'm Religious", text(main, R.id.tv_profile_religious_view_level));
		assertEquals("The Alchemist", text(main, R.id.tv_profile_favorite_book_1_name));
		assertEquals("The Message", text(main, R.id.tv_profile_favorite_movie_1_name));
		// Her five photos arrive through the filter; the flag of her ethnicity replaces the sample flag.
		for (int photo : new int[] {R.id.iv_my_spouse_gender, R.id.iv_ethnicity_image, R.id.iv_third_photo, R.id.iv_forth_photo,
				R.id.iv_employee_image}) {
			waitForImage(main, photo);
		}
		// The sample flag's bitmap width is the marker: the wait further down passes only once the
		// flag view holds a bitmap of a different width.
		int sampleWidth = ((BitmapDrawable) app().getResources().getDrawable(R.drawable.img_sample_flag)).getBitmap().getWidth();
		waitForImage(main, R.id.iv_profile_flag_with_2nd_image);
		waitFor(() -> ((BitmapDrawable) ((ImageView) view(main, R.id.iv_profile_flag_with_2nd_image)).getDrawable()).getBitmap()
				.getWidth() != sampleWidth);
		assertEquals("[Yusuf Ali, Aisha Rahman]", galleryNames(main, R.id.lv_mutual_friends).toString());
		assertEquals("[Rumi Poetry, Texas Longhorns]", galleryNames(main, R.id.lv_mutual_likes).toString());
		// The background video plays once the surface is there.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(main, R.id.surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 800);
		// The first player created must be both playing and looping.
		waitFor(() -> players.get(0).isPlaying() && players.get(0).isLooping());
	}

	@Test
	public void likeAndPassGoThroughTheCardsUntilAMutualLikeOpensMatchFound() {
		MainActivity main = openHome();
		waitForCard(main, "Amina");
		click(main, R.id.dislikeButton);
		// The first pass asks for confirmation, and POSITIVE confirms it.
		dialog("Not Interested?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForCard(main, "Layla");
		click(main, R.id.likeButton);
		// The lookup uses the like dialog's title exactly, including the card's name and the
		// trailing space.
		dialog("Do you like Layla ? ").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForCard(main, "Sara");
		// Each tutorial shows once.
		click(main, R.id.dislikeButton);
		// No confirmation this time: the pass goes straight to the next card, and the like below
		// does the same.
		waitForCard(main, "Noor");
		click(main, R.id.likeButton);
		waitForCard(main, "Hana");
		click(main, R.id.likeButton);
		// Hana liked him before: a match.
		Intent found = started(MatchFoundActivity.class);
		// The match screen's intent carries Hana's id, 2005, as the sender.
		assertEquals("2005", found.getStringExtra("SENDER_FB_ID"));
		// Home also switches to Hana as the current match, and it does so before the first-match
		// dialog is closed.
		waitForCurrentMatch(main, "Hana");
		dialog("Congratulations on Your Fist Match!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server has each like and pass: none of the five is offered again, and Hana is the match.
		assertEquals("Hana", serverMatch().getUserName());
		// The next batch starts at 2006, so the server stored all five answers.
		assertEquals("[2006, 2007, 2008, 2009, 2010]", offeredIds(session().getUserToken()).toString());
	}

	@Test
	public void currentMatchOpensItsProfileAndChatAndUnmatchesAfterConfirming() {
		MainActivity main = openHome();
		matchWithAmina(main);
		assertEquals("Austin, Texas", text(main, R.id.tv_profile_address_current_match));
		assertEquals("Single", text(main, R.id.tv_profile_relationship_status_current_match));
		click(main, R.id.currentMatch_profile);
		// The default passed is true, so this only passes if the extra is present and false.
		assertFalse(started(MatchedUserProfileActivity.class).getBooleanExtra(CommonConstant.IS_FROM_CHAT_SCREEN, true));
		// Opening the profile also stores her Facebook id in the session.
		assertEquals("2001", session().getMatchedUserFacebookId());
		click(main, R.id.currentMatch_chat);
		assertEquals("2001", started(ChatActivity.class).getStringExtra(CommonConstant.FRIEND_FACEBOOK_ID));
		click(main, R.id.currentMatch_dislike);
		// NEGATIVE cancels. The button stays disabled while its dialog is up, so the test waits
		// for it to be enabled again before the second try.
		dialog("Not meant to be?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> view(main, R.id.currentMatch_dislike).isEnabled());
		click(main, R.id.currentMatch_dislike);
		dialog("Not meant to be?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Browsing goes on without her.
		waitForCard(main, "Layla");
		// The static current match is cleared, and the server reports errNum 51, the same value
		// the other match-ending tests check.
		assertNull(MainActivity.currentMatchData);
		assertEquals(51, serverMatch().getErrNum());
	}

	@Test
	public void reportingTheCurrentMatchAfterConfirmingEndsIt() {
		MainActivity main = openHome();
		matchWithAmina(main);
		click(main, R.id.btn_report_abuse);
		dialog("Report Abuse").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> view(main, R.id.btn_report_abuse).isEnabled());
		// Cancelling the report leaves Amina as the match on the server.
		assertEquals("Amina", serverMatch().getUserName());
		click(main, R.id.btn_report_abuse);
		dialog("Report Abuse").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The thank-you toast comes only after the confirmed report is accepted.
		waitFor(() -> "Yelli has received your report and will look into the matter.".equals(ShadowToast.getTextOfLatestToast()));
		waitForCard(main, "Layla");
		assertNull(MainActivity.currentMatchData);
		assertEquals(51, serverMatch().getErrNum());
	}

	@Test
	public void dailyLimitAndNoMoreMatchesShowTheirMessages() {
		// Today's ten were handed out and passed on another device: the daily limit is reached.
		String token = login("100001", deviceId());
		for (String id : offeredIds(token)) {
			// "2" is a pass, so none of the ten becomes a match.
			likeOrPass(token, id, "2");
		}
		MainActivity main = openHome();
		waitFor(() -> text(main, R.id.messageTextView).equals("Yelli will deliver 10 matches daily.\nDon't forget to check back tomorrow!"));
		// Nobody around fits preferences of 55 to 60 years: no one is left.
		post(CommonConstant.UPDATE_ACCOUNT_SETTING_ENDPOINT, api().getUpdatePreferencesParameter(
				new String[] {session().getUserToken(), deviceId(), "1", "2", "55", "60", "100"}), EntityResponseObject.class);
		MainActivity again = openMain();
		waitFor(() -> text(again, R.id.messageTextView)
				.equals("Those are all the single Muslims in your area. \n We'll continue looking for your perfect match."));
	}

	@Test
	public void expiredSessionEndsInTheSignInDialogWithoutFacebookAndIsRenewedWithIt() {
		MainActivity main = openHome();
		matchWithAmina(main);
		// Signed out elsewhere: the session and the Facebook sign-in are gone, so reporting's new search asks to sign in.
		logoutOnServer(session().getUserToken());
		click(main, R.id.btn_report_abuse);
		dialog("Report Abuse").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The report's follow-up search fails on the dead session, and the "Alert" dialog asks for
		// a new sign-in.
		AlertDialog signInAgain = dialog("Alert");
		assertEquals("A valid Facebook sign-in is required. Please sign in again.", shadowOf(signInAgain).getMessage());
		signInAgain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(LoginUsingFacebook.class);
		// Confirming clears the stored token and starts the Facebook sign-in screen.
		assertNull(session().getUserToken());
		// Signed in again, Amina is still his match (the report never arrived); a sign-in on another device
		// ends this session, and unmatching's new search renews it.
		MainActivity again = openHome();
		waitForCurrentMatch(again, "Amina");
		// The token of this session is kept so the renewal can be checked after the sign-in
		// elsewhere replaces it.
		String expired = session().getUserToken();
		login("100001", deviceId());
		click(again, R.id.currentMatch_dislike);
		dialog("Not meant to be?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForCard(again, "Layla");
		// Unmatching's search got a new token instead of failing.
		assertNotEquals(expired, session().getUserToken());
		// The unmatch itself went through on the renewed session.
		assertEquals(0, serverMatch().getErrFlag());
	}

	@Test
	public void aCardViewUsedAgainShowsTheEducationAndWorkOfItsNewProfile() {
		Gson gson = new Gson();
		// Gson's fromJson reads leniently, so unquoted names and single-quoted strings parse. The
		// first profile has no education or work.
		MatchesData bare = gson.fromJson("{firstName:'Yasmin',age:27,imageCount:'1',sharedFriends:'0'}", MatchesData.class);
		MatchesData full = gson.fromJson("{firstName:'Amina',age:28,imageCount:'5',sharedFriends:'2',education:[{institution:'UT Austin',"
				+ "degree:'BS Biology'}],work:[{company:'Dell',position:'Data Analyst'}]}", MatchesData.class);
		CustomCardStackAdapter cards = new CustomCardStackAdapter(app(), Arrays.asList(bare, full));
		FrameLayout parent = new FrameLayout(app());
		// The view built for position 0 is passed as convertView for position 1, so the card
		// filled for the bare profile is reused for the full one.
		View card = cards.getView(1, cards.getView(0, null, parent), parent);
		// Address and detail must be visible again for the full profile, even though the reused
		// view was first filled for the bare one.
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_address).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_detail).getVisibility());
	}

	@Test
	public void currentMatchButtonsWorkAgainAfterTheirDialogIsClosedWithBack() {
		MainActivity main = openHome();
		matchWithAmina(main);
		click(main, R.id.currentMatch_dislike);
		// Back dismisses the dialog without either button, and the button must still come back
		// enabled.
		dialog("Not meant to be?").onBackPressed();
		click(main, R.id.btn_report_abuse);
		dialog("Report Abuse").onBackPressed();
		waitFor(() -> view(main, R.id.currentMatch_dislike).isEnabled() && view(main, R.id.btn_report_abuse).isEnabled());
		// Neither dialog acted, so the match is unchanged on the server.
		assertEquals("Amina", serverMatch().getUserName());
	}

	@Test
	public void aProfileThatCannotBeShownLeavesNoLoadingDialog() {
		MainActivity main = openHome();
		waitForCard(main, "Amina");
		// Signed out elsewhere: the next card's profile comes back without its fields.
		logoutOnServer(session().getUserToken());
		click(main, R.id.dislikeButton);
		dialog("Not Interested?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Every LoadingLayerDialog ever shown must be closed, even though the profile could not be
		// drawn.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingLayerDialog && d.isShowing()));
	}
}
