/*
 * Covers the user's own profile, the edit screen and the photo picker. Answers are seeded on the
 * server with saveAnswers and read back through ownExtendedProfile and answers, so tests compare
 * answers by question id. answerView and optionPosition find a question's input and a spinner
 * option on the edit screen by their shown text. The picker tests run AlbumActivity against the
 * Facebook Session as the permission state. Other tests pause and resume the main activity to see
 * which profile parts are redrawn.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Session;
import com.facebook.SessionState;
import com.rensalix.yelli.activities.AlbumActivity;
import com.rensalix.yelli.activities.EditProfileActivity;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.EntityResponseObject;
import com.rensalix.yelli.pojo.MEditExtendedProfileSectionQuestionOption;
import com.rensalix.yelli.pojo.MExtendedProfile;
import com.rensalix.yelli.pojo.MExtendedProfileSection;
import com.rensalix.yelli.pojo.MExtendedProfileSectionPreference;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My profile, edit profile and the photo picker. */
public class ProfileTest extends AppHarness {

	@Test
	public void myProfileShowsSessionProfileAndExtendedSectionsWithTutorialOnce() {
		signIn(); // a first sign-in: MainActivity opens the profile for its tutorial
		// Questions 10, 49 and 2 receive answers. The screen below shows them as height 5'10", the
		// hobbies text and Arab.
		saveAnswers("10", "26", "49", "Hiking and chess", "2", "12");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "Hiking and chess".equals(text(main, R.id.tv_profile_hobbies_without_image)));
		assertEquals("Omar", text(main, R.id.tv_profile_name));
		assertEquals(session().getUserAge(), text(main, R.id.tv_profile_age));
		assertEquals("Austin,  Texas", text(main, R.id.tv_profile_address));
		assertEquals("(University of Texas at Austin)", text(main, R.id.tv_profile_education_honors_university));
		assertEquals("(Indeed)", text(main, R.id.tv_profile_employee_company_without_image));
		assertEquals("5'10\"", text(main, R.id.tv_profile_height));
		assertEquals("Arab", text(main, R.id.tv_profile_ethnicity_without_2nd_image));
		for (int shown : new int[] { R.id.layout_profile_height, R.id.layout_profile_hobbies, R.id.layout_profile_ethnicity }) {
			assertEquals(View.VISIBLE, main.findViewById(shown).getVisibility());
		}
		// No book was answered, so that section stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.layout_profile_favorite_books).getVisibility());
		// So far the tutorial has been shown once, by the first-sign-in redirect.
		assertEquals(1, tutorialsShown());

		// Profile from the drawer again: the tutorial is not repeated
		Fragment first = main.currentFragment;
		clickItem((ListView) main.findViewById(R.id.list_slider_menu), 1);
		waitFor(() -> main.currentFragment != first && main.currentFragment.getView() != null
				&& "Hiking and chess".equals(text(main.currentFragment.getView(), R.id.tv_profile_hobbies_without_image)));
		assertEquals(1, tutorialsShown());
	}

	@Test
	public void editProfileSavesDescriptionAndAnswers() {
		signIn();
		// On the edit screen, stored option 24 of question 10 appears as the selected 5'6".
		saveAnswers("10", "24", "49", "Chess");
		EditProfileActivity edit = openEditProfile();
		Spinner height = (Spinner) answerView(edit, "Height");
		EditText hobbies = (EditText) answerView(edit, "Hobbies");
		assertEquals("5'6\"", ((MEditExtendedProfileSectionQuestionOption) height.getSelectedItem()).optionText);
		assertEquals("Chess", hobbies.getText().toString());

		((EditText) edit.findViewById(R.id.descripEditor)).setText("Engineer who loves the outdoors.");
		// The description is 32 characters long, and 500 - 32 leaves 468.
		assertEquals("468", text(edit, R.id.tv_remaining_character));
		height.setSelection(optionPosition(height, "5'10\""));
		hobbies.setText("Hiking");
		// Done saves and then finishes the screen, and the test waits for that finish.
		edit.findViewById(R.id.doneTextview).performClick();
		waitFor(edit::isFinishing);

		assertEquals("Engineer who loves the outdoors.", serverProfile(session().getUserToken()).getPersDesc());
		Map<String, String> saved = answers(ownExtendedProfile());
		assertEquals("5'10\"", saved.get("10"));
		assertEquals("Hiking", saved.get("49"));
		// After saving, the extended profile is fetched again into the session, and it matches the
		// server's.
		assertEquals(saved, answers(session().getExtendedProfile())); // refetched into the session
		assertEquals("Engineer who loves the outdoors.", session().getUserAbout());
	}

	@Test
	public void tooLongDescriptionIsRefusedAndUnansweredQuestionsAreNotSent() {
		signIn();
		saveAnswers("49", "Chess");
		EditProfileActivity edit = openEditProfile();
		EditText description = (EditText) edit.findViewById(R.id.descripEditor);
		TextView counter = (TextView) edit.findViewById(R.id.tv_remaining_character);
		View done = edit.findViewById(R.id.doneTextview);
		// This builds 501 'a' characters, one over the limit, so the counter shows 500 - 501 = -1
		// in red.
		description.setText(new String(new char[501]).replace('\0', 'a'));
		assertEquals("-1", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		done.performClick();
		assertEquals("Your description is too long", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// A refused save leaves the screen open and Done still enabled for another try.
		assertTrue(done.isEnabled());

		// Spinners left on "Choose one" and an emptied text area send nothing: the stored answer stays
		description.setText("Short");
		((EditText) answerView(edit, "Hobbies")).setText("");
		((EditText) answerView(edit, "Favorite quote")).setText("Be kind");
		done.performClick();
		waitFor(edit::isFinishing);
		Map<String, String> saved = answers(ownExtendedProfile());
		// Two answers remain: 49 from saveAnswers and 54 from this save.
		assertEquals(2, saved.size());
		assertEquals("Chess", saved.get("49"));
		assertEquals("Be kind", saved.get("54"));
		assertEquals("Short", serverProfile(session().getUserToken()).getPersDesc());
	}

	@Test
	public void failedSavesKeepTheScreenAndTheDescriptionAndAPhotoThatFailsToLoadCanBeReplaced() {
		signIn();
		session().setUserAbout("Engineer."); // saved before
		// The only stored photo points at the test host, and the wait below checks that its slot
		// offers replacing it.
		session().setAllUserProfileImages(Arrays.asList(System.getProperty("yelli.host") + "/images/gone.png"));
		EditProfileActivity edit = openEditProfile();
		waitFor(() -> edit.findViewById(R.id.firstReplaceImageView).getVisibility() == View.VISIBLE);
		View done = edit.findViewById(R.id.doneTextview);
		// With the backend stopped, every request from here on fails.
		stopBackend();
		((EditText) answerView(edit, "Hobbies")).setText("Hiking");
		// Only the answers are sent in this attempt.
		done.performClick(); // the description is unchanged, so the answers are sent first
		// Dismissing this dialog lets the next lookup find the dialog raised by the second
		// attempt.
		dialog("No Internet Connection").dismiss();
		((EditText) edit.findViewById(R.id.descripEditor)).setText("Engineer who loves the outdoors.");
		done.performClick();
		dialog("No Internet Connection");
		assertTrue(done.isEnabled());
		assertFalse(edit.isFinishing());
		// The session keeps the old description, because the changed one was never saved.
		assertEquals("Engineer.", session().getUserAbout());
	}

	@Test
	public void choosingAPhotoUploadsItIntoTheSlot() throws Exception {
		signIn(); // the Facebook session stays open, without user_photos
		ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class).setup();
		// The second slot's add control opens the album picker instead of uploading.
		edit.get().findViewById(R.id.secondAddImageView).performClick();
		Intent picker = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
		// The edit screen is paused as if the picker covered it, and it is resumed after the pick.
		edit.pause();

		// user_photos is asked for, then the albums show; tapping "Austin" shows its photos
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, picker).setup().get();
		ListView albums = (ListView) album.findViewById(R.id.lv_albums);
		waitFor(() -> albums.getAdapter() != null);
		assertTrue(Session.getActiveSession().getPermissions().contains("user_photos"));
		assertEquals(3, albums.getAdapter().getCount());
		// Position 1 is the "Austin" album, and its first photo is picked below.
		albums.performItemClick(null, 1, 1);
		GridView photos = (GridView) album.findViewById(R.id.gv_album_photos);
		waitFor(() -> photos.getAdapter() != null);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		waitFor(album::isFinishing);

		// Index 1 is the second slot, the one that was tapped.
		String url = session().getAllUserProfileImages().get(1);
		assertTrue(session().isImageChange());
		// The server now holds exactly that one image URL.
		assertEquals(Arrays.asList(url), Arrays.asList(serverProfile(session().getUserToken()).getImages()));
		// The URL must serve the same bytes as the stub photo, and try-with-resources closes the
		// stream.
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/facebook/photos/220001.png")), readAll(served));
		}
		// Back on the edit screen the slot shows the photo
		edit.resume();
		waitFor(() -> edit.get().findViewById(R.id.secondReplaceImageView).getVisibility() == View.VISIBLE);
		// The add control hides when the slot holds a photo.
		assertEquals(View.GONE, edit.get().findViewById(R.id.secondAddImageView).getVisibility());
	}

	@Test
	public void pickerOpensANewSessionThenAsksForPhotosOnce() {
		signIn();
		// A new Session (as after a restart) starts CREATED: the picker opens it, still without user_photos,
		// and the user is told
		Session.setActiveSession(new Session(app()));
		// The first picker opens the session without user_photos, and the user is told through a
		// MaterialDialog.
		Robolectric.buildActivity(AlbumActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		assertEquals("The permission is not granted", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
		// Opened again, the now open session is asked for user_photos; once granted it is not asked
		// again: the session's state stays as it is
		assertAlbumsListed();
		List<SessionState> changes = new ArrayList<SessionState>();
		// The callback records every state change from here on, so an empty list means the next
		// picker neither reopened nor reauthorized the session.
		Session.getActiveSession().addCallback((session, state, exception) -> changes.add(state));
		assertAlbumsListed();
		assertEquals("[]", changes.toString());
	}

	@Test
	public void profileOpenedAfterAnImageChangeLeavesNoLoadingDialog() {
		signIn();
		// The image-change flag makes the profile reload its images while opening.
		session().setIsImageChange(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "Omar".equals(text(main, R.id.tv_profile_name))
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingLayerDialog && d.isShowing()));
	}

	@Test
	public void reloadedProfileShowsTheEducationAndWorkNowStored() {
		signIn();
		// An empty education value makes the first draw leave education out.
		session().setUserEducation("");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> "Software Engineer".equals(text(main.get(), R.id.tv_profile_employee_position_without_image)));
		// Reloaded with the university but without the degree and the company, then with those but
		// without the position
		session().setUserEducation("University of Texas at Austin");
		session().setUserDegree("");
		session().setUserWork("");
		// The reload flag makes the next resume redraw the profile from the session values set
		// just above.
		session().setShouldReloadProfile(true);
		main.pause().resume();
		assertEquals(View.VISIBLE, view(main.get(), R.id.tv_profile_education_honors_university).getVisibility());
		// The university shows while the emptied company stays hidden.
		assertEquals(View.GONE, view(main.get(), R.id.tv_profile_employee_company_without_image).getVisibility());
		session().setUserDegree("BS Computer Science");
		session().setUserWork("Indeed");
		session().setUserWorkPosition("");
		main.pause().resume();
		assertEquals(View.VISIBLE, view(main.get(), R.id.tv_profile_education_honors_degree).getVisibility());
		// With the position emptied, only that line is hidden, and the degree now shows.
		assertEquals(View.GONE, view(main.get(), R.id.tv_profile_employee_position_without_image).getVisibility());
	}

	private void assertAlbumsListed() {
		// Each call builds a new AlbumActivity, so the permission check runs again on the existing
		// session.
		ListView albums = (ListView) Robolectric.buildActivity(AlbumActivity.class).setup().get().findViewById(R.id.lv_albums);
		waitFor(() -> albums.getAdapter() != null);
		assertEquals(3, albums.getAdapter().getCount());
		assertTrue(Session.getActiveSession().getPermissions().contains("user_photos"));
	}

	private EditProfileActivity openEditProfile() {
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// The questions are added asynchronously, and "Favorite movie 3" marks that the list is
		// filled.
		waitFor(() -> answerView(edit, "Favorite movie 3") != null);
		return edit;
	}

	/** The spinner or text area of the question with that text on the edit screen, or null. */
	private static View answerView(EditProfileActivity edit, String question) {
		ViewGroup questions = (ViewGroup) edit.findViewById(R.id.ll_edit_profile);
		// Question rows are scanned in order, and the first row whose label matches wins.
		for (int i = 0; i < questions.getChildCount(); i++) {
			View row = questions.getChildAt(i);
			TextView label = (TextView) row.findViewById(R.id.tv_question);
			if (label != null && question.equals(label.getText().toString())) {
				View spinner = row.findViewById(R.id.sp_option);
				// A spinner is returned for option questions, otherwise the text area.
				return spinner != null ? spinner : row.findViewById(R.id.ed_answer);
			}
		}
		return null;
	}

	private static int optionPosition(Spinner spinner, String optionText) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (optionText.equals(((MEditExtendedProfileSectionQuestionOption) spinner.getItemAtPosition(i)).optionText)) {
				return i;
			}
		}
		// An option that is missing fails the test and names the text it looked for.
		throw new AssertionError(optionText);
	}

	private static long tutorialsShown() {
		// String.valueOf turns a missing title into "null", so dialogs without a title never
		// match.
		return ShadowDialog.getShownDialogs().stream().filter(d -> "Nice Looking Profile".equals(String.valueOf(shadowOf(d).getTitle()))).count();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		// Reads 4096-byte chunks until read returns -1, copying only the n bytes each read filled.
		for (int n; (n = in.read(chunk)) != -1;) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	/** Stores answers as the signed-in user through editExtendedProfile: question id, value, ... */
	private void saveAnswers(String... idsAndValues) {
		// The base parameters carry the token and device, and the question pairs are added after
		// them.
		List<NameValuePair> params = api().getParameterForUpdateExtendedProfile(new String[] { session().getUserToken(), deviceId() });
		for (int i = 0; i < idsAndValues.length; i += 2) {
			// Pairs are read two at a time, so an odd count fails on the last index.
			params.add(new BasicNameValuePair(idsAndValues[i], idsAndValues[i + 1]));
		}
		post(CommonConstant.EDIT_EXTENDED_PROFILE_ENDPOINT, params, EntityResponseObject.class);
	}

	private MExtendedProfile ownExtendedProfile() {
		// "100001" is the signed-in user's own Facebook id, so this fetches his own answers.
		return post(CommonConstant.GET_EXTENDED_PROFILE_ENDPOINT, api().getExtendedProfileParameter(new String[] { session().getUserToken(), deviceId(),
				"100001" }), MExtendedProfile.class);
	}

	/** Question id to the answer's display text. */
	private static Map<String, String> answers(MExtendedProfile profile) {
		Map<String, String> answers = new HashMap<String, String>();
		for (MExtendedProfileSection section : profile.sections) {
			for (MExtendedProfileSectionPreference preference : section.preferences) {
				// Each preference's id maps to its options text; a repeated id keeps the last
				// value.
				answers.put(preference.id, preference.options);
			}
		}
		return answers;
	}
}
