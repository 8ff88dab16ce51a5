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
import com.google.gson.Gson;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.SettingsActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.MSetting;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (job 18): preferences loaded and saved, the account deactivated. */
public class SettingsTest extends AppHarness {

	private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
	private SettingsActivity settings;
	private EditText lowerAge, upperAge, radius;

	@Test
	public void settingsLoadSaveAndDeactivateToSignIn() {
		signIn();
		openSettings();
		assertEquals(R.id.rb_sex_male, ((RadioGroup) settings.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		assertEquals(R.id.rb_preferred_female, ((RadioGroup) settings.findViewById(R.id.rg_preferred_sex)).getCheckedRadioButtonId());
		assertEquals("18", lowerAge.getText().toString());
		assertEquals("60", upperAge.getText().toString());

		lowerAge.setText("22");
		upperAge.setText("30");
		radius.setText("50");
		settings.findViewById(R.id.btn_save_settings).performClick();
		waitFor(() -> "Your settings are saved".equals(ShadowToast.getTextOfLatestToast()));
		MSetting stored = preferences(session.getUserToken());
		assertEquals(22, stored.prLAge);
		assertEquals(30, stored.prUAge);
		assertEquals(50, stored.prRad);
		assertEquals(2, stored.prSex);

		String token = session.getUserToken();
		settings.findViewById(R.id.btn_deactivate_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginUsingFacebook.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(session.getUserToken());
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals(31, preferences(token).errNum); // the server no longer knows the session
	}

	@Test
	public void refusedValuesKeepTheStoredOnesAndCancelKeepsTheAccount() {
		signIn();
		openSettings();
		lowerAge.setText("40");
		upperAge.setText("30");
		settings.findViewById(R.id.btn_save_settings).performClick();
		waitFor(() -> "Preferences out of range".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(18, preferences(session.getUserToken()).prLAge);

		settings.findViewById(R.id.btn_deactivate_account).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, preferences(session.getUserToken()).errFlag);
		assertTrue(!settings.isFinishing());
	}

	private void openSettings() {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		lowerAge = (EditText) settings.findViewById(R.id.et_lower_age);
		upperAge = (EditText) settings.findViewById(R.id.et_upper_age);
		radius = (EditText) settings.findViewById(R.id.et_radius);
		waitFor(() -> "100".equals(radius.getText().toString()));
	}

	private MSetting preferences(String token) {
		APIUtility api = new APIUtility();
		String[] params = { token, APIUtility.getDeviceId(RuntimeEnvironment.getApplication()) };
		return new Gson().fromJson(api.makeHttpRequest(CommonConstant.GET_ACCOUNT_SETTINGS_ENDPOINT, "POST", api.getBasicParameter(params)), MSetting.class);
	}
}
