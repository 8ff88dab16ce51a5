/*
 * Runs the settings screen after sign-in. It checks the loaded preferences, makes one save the
 * server refuses and one it accepts, and reads the stored values back over the account-settings
 * endpoint. It then deactivates the account and checks the return to Facebook sign-in with the
 * session closed.
 */
package com.rensalix.yelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.facebook.Session;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.SettingsActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.MSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: preferences loaded and saved, the account deactivated. */
public class SettingsTest extends AppHarness {

	@Test
	public void settingsLoadSaveAndDeactivateToSignIn() {
		signIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		RadioGroup sex = (RadioGroup) settings.findViewById(R.id.rg_sex);
		EditText lowerAge = (EditText) settings.findViewById(R.id.et_lower_age);
		EditText upperAge = (EditText) settings.findViewById(R.id.et_upper_age);
		EditText radius = (EditText) settings.findViewById(R.id.et_radius);
		// The fields are filled in later, so the test waits for the radius to show 100 before
		// reading the others.
		waitFor(() -> "100".equals(radius.getText().toString()));
		assertEquals(R.id.rb_sex_male, sex.getCheckedRadioButtonId());
		assertEquals(R.id.rb_preferred_female, ((RadioGroup) settings.findViewById(R.id.rg_preferred_sex)).getCheckedRadioButtonId());
		assertEquals("18", lowerAge.getText().toString());
		assertEquals("60", upperAge.getText().toString());

		// A refused save shows the server's message and stores nothing: his sex stays as signed in.
		sex.check(R.id.rb_sex_female);
		// A lower age of 40 over an upper age of 30 is the refused case; the female choice checked
		// above goes out in this same request.
		lowerAge.setText("40");
		upperAge.setText("30");
		settings.findViewById(R.id.btn_save_settings).performClick();
		waitFor(() -> "Preferences out of range".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", session().getUserSex());

		// Lower age 22 with upper age 30 is a valid range, and the female choice is still checked,
		// hence sex 2 below.
		lowerAge.setText("22");
		radius.setText("50");
		settings.findViewById(R.id.btn_save_settings).performClick();
		waitFor(() -> "Your settings are saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", session().getUserSex());
		// Read from the server with the current token, so these checks prove what was stored, not
		// just what the screen shows.
		MSetting stored = preferences(session().getUserToken());
		assertEquals(22, stored.prLAge);
		assertEquals(30, stored.prUAge);
		assertEquals(50, stored.prRad);
		assertEquals(2, stored.prSex);
		assertEquals(2, stored.sex);

		// Kept before deactivating, because the session's token is null afterwards.
		String token = session().getUserToken();
		settings.findViewById(R.id.btn_deactivate_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginUsingFacebook.class.getName(), next.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK makes sign-in replace the whole task, so Back cannot lead back
		// to the settings screen.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(session().getUserToken());
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals(31, preferences(token).errNum); // the server no longer knows the session
	}

	private static MSetting preferences(String token) {
		return post(CommonConstant.GET_ACCOUNT_SETTINGS_ENDPOINT, api().getBasicParameter(new String[] { token, deviceId() }), MSetting.class);
	}
}
