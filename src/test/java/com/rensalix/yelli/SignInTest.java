/*
 * Tests sign-in, the tell-us-about-you screen, the first-login tutorial and logout, each starting
 * from signIn(). Each checks both the app's SessionManager and what the server reports. The later
 * tests open MainActivity through startMain, which starts it as the description screen does and
 * waits out its start-up. The logout tests tap the slide menu's logout entry through clickLogout.
 * They then use assertSignInShown to check that the main screen finished into a working Facebook
 * sign-in screen with the token and Facebook session cleared.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.OnboardingActivity;
import com.rensalix.yelli.activities.TellUsAboutYouActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.fragments.ProfileFragment;
import com.rensalix.yelli.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

/** Jobs 1 (sign in), 2 (tell us about you), 3 (first-login tutorial) and 14 (logout). */
public class SignInTest extends AppHarness {

	@Test
	public void signInFirstThenLaterThenStraightOn() {
		SessionManager session = session();
		// signIn() gives the intent the sign-in screen started; a first sign-in leads to the
		// description screen rather than the main one.
		assertEquals(TellUsAboutYouActivity.class.getName(), signIn().getComponent().getClassName());
		assertEquals("100001", session.getFacebookId());
		assertTrue(session.getUserToken().length() > 0);
		assertEquals("Omar", session.getUserProfileName());
		// The expected age is worked out from today's date, so the check stays right as years pass
		// instead of fixing a number.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1996, 3, 15), LocalDate.now()).getYears()), session.getUserAge());
		assertEquals("1", session.getUserSex());
		assertEquals("Austin Texas United States", session.getUserCity() + " " + session.getUserState() + " " + session.getUserCountry());
		assertEquals("University of Texas at Austin", session.getUserEducation());
		assertEquals("Indeed Software Engineer", session.getUserWork() + " " + session.getUserWorkPosition());
		assertTrue(session.isFirstTimeLogin() && session.shouldShowFirstTimeLoginTutorial());
		// Registered for push: the id is kept for this app version.
		assertTrue(app().getSharedPreferences("LoginUsingFacebook", Context.MODE_PRIVATE).getString(CommonConstant.PROPERTY_REG_ID, "").startsWith("APA91b"));

		// Signed out with Facebook left open (as Home's expired-session dialog leaves it): sign-in starts afresh.
		session.logoutUser();
		// Saved so the next sign-in can be shown to have fetched a new Facebook token.
		String facebookToken = Session.getActiveSession().getAccessToken();
		// A repeat sign-in skips the description screen, goes to the main screen and no longer
		// counts as a first login.
		assertEquals(MainActivity.class.getName(), signIn().getComponent().getClassName());
		assertFalse(session.isFirstTimeLogin());
		assertNotEquals(facebookToken, Session.getActiveSession().getAccessToken());

		// Opening the sign-in screen while already signed in finishes it at once and forwards to
		// the main screen.
		LoginUsingFacebook launcher = Robolectric.buildActivity(LoginUsingFacebook.class).setup().get();
		assertTrue(launcher.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tellUsAboutYouRefusesTooLongAndBlankThenPosts() {
		signIn();
		TellUsAboutYouActivity screen = Robolectric.buildActivity(TellUsAboutYouActivity.class).setup().get();
		EditText about = (EditText) screen.findViewById(R.id.descripEditor);
		TextView counter = (TextView) screen.findViewById(R.id.tv_remaining_character);
		// 501 characters, one over the limit: the new char array holds '\0' in every slot and
		// replace turns each into 'a', so the counter shows 500 - 501 = -1.
		about.setText(new String(new char[501]).replace('\0', 'a'));
		assertEquals("-1", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		screen.findViewById(R.id.btnDone).performClick();
		assertEquals("Your description is too long", ShadowToast.getTextOfLatestToast());
		about.setText("");
		// The keyboard's Done action is used for the blank case, so both ways of submitting are
		// exercised.
		about.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Your description mustn't be blank", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		String text = "Engineer in Austin, family first.";
		about.setText(text);
		// The counter shows the characters left: this text has 33, so it reads 500 - 33 = 467, in
		// dark grey once within the limit.
		assertEquals(String.valueOf(500 - text.length()), counter.getText().toString());
		assertEquals(Color.DKGRAY, counter.getCurrentTextColor());
		screen.findViewById(R.id.btnDone).performClick();
		waitFor(screen::isFinishing);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The lookup defaults to true, so this passes only if the screen put FROM_SPLASH false
		// into the intent.
		assertFalse(next.getBooleanExtra("FROM_SPLASH", true));
		assertEquals(text, serverProfile(session().getUserToken()).getPersDesc());
	}

	@Test
	public void tutorialShowsItsPagesAndReturnsToTheMainScreen() throws Exception {
		signIn();
		ActivityController<MainActivity> main = startMain();
		// On a first login the main screen starts the tutorial itself, and the tutorial is then
		// built from that very intent.
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());
		// Paused and stopped as Android would while the tutorial covers it, so it can be restarted
		// and resumed afterwards.
		main.pause().stop();
		OnboardingActivity tutorial = Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.onboarding_pager);
		Button next = (Button) tutorial.findViewById(R.id.btn_onboarding_next);
		Typeface openSans = Typeface.createFromAsset(app().getAssets(), "fonts/open_sans.ttf");
		int[] texts = { R.id.tutorial1_text, R.id.tutorial2_text, R.id.tutorial3_text, R.id.tutorial4_text,
				R.id.tutorial5_text, R.id.tutorial6_text, R.id.tutorial7_text, R.id.tutorial8_text };
		for (int page = 0; page < texts.length; page++) {
			waitFor(() -> true);
			assertEquals(page, pager.getCurrentItem());
			assertEquals(openSans, ((TextView) pager.findViewById(texts[page])).getTypeface());
			// The button reads Next on the first seven pages and Done on the eighth, whose click
			// finishes the tutorial.
			assertEquals(page == texts.length - 1 ? "Done" : "Next", next.getText().toString());
			next.performClick();
		}
		assertTrue(tutorial.isFinishing());
		assertFalse(session().shouldShowFirstTimeLoginTutorial());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		// Back on the main screen: a first login keeps the profile that onResume put up.
		main.restart().resume();
		assertTrue(main.get().currentFragment instanceof ProfileFragment);
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void logoutClearsTheSessionAndShowsSignIn() throws Exception {
		signIn();
		ActivityController<MainActivity> main = startMain();
		String token = session().getUserToken();
		clickLogout(main.get());
		assertSignInShown(main);
		assertEquals(31, serverProfile(token).getErrNum());
	}

	@Test
	public void logoutWithAnEndedSessionShowsTheSessionDialogThatLeadsToSignIn() throws Exception {
		signIn();
		ActivityController<MainActivity> main = startMain();
		// The session ended elsewhere (signed out on another device).
		logoutOnServer(session().getUserToken());
		clickLogout(main.get());
		String message = "Invalid session token. Please sign in again.";
		// The dialog appears only once the server's answer arrives, so the test waits for it
		// before confirming.
		waitFor(() -> shownAlert(message) != null);
		shownAlert(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSignInShown(main);
	}

	/** MainActivity as TellUsAboutYouActivity starts it, once its start-up (tutorial started, profile shown) is done. */
	private ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app(), MainActivity.class).putExtra("FROM_SPLASH", false)).setup();
		// Start-up counts as done once some activity has been started and the profile tutorial is
		// no longer due; peek leaves that intent for the caller to read.
		waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null && !session().shouldShowFirstTimeViewProfileTutorial());
		return main;
	}

	private static void clickLogout(MainActivity main) {
		// Drops the intent already started at start-up, so the next one read is the one logout
		// starts.
		shadowOf(main).getNextStartedActivity();
		// Position 4, the fifth entry of the slide menu, is the logout item.
		clickItem((ListView) main.findViewById(R.id.list_slider_menu), 4);
	}

	private void assertSignInShown(ActivityController<MainActivity> main) {
		waitFor(() -> main.get().isFinishing());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginUsingFacebook.class.getName(), next.getComponent().getClassName());
		assertNull(session().getUserToken());
		assertTrue(Session.getActiveSession().isClosed());
		main.pause().stop().destroy();
		LoginUsingFacebook signIn = Robolectric.buildActivity(LoginUsingFacebook.class, next).setup().get();
		assertFalse(signIn.isFinishing());
		assertTrue(signIn.findViewById(R.id.btn_facebook_login).isShown());
	}
}
