/*
 * Loads the user's preferences into a form, saves them back and deactivates the account. One task
 * class does both load and save, chosen by its update flag, and both end by refilling the form
 * from the server's answer. Deactivation runs a second task, only after the confirmation dialog.
 * The two tasks share mDialog: onPreExecute opens it through showProgress and onPostExecute
 * dismisses it. Every request starts with token and device id from getBasicParams.
 */
package com.rensalix.yelli.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.EntityResponseObject;
import com.rensalix.yelli.pojo.MSetting;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The account settings: own sex, preferred sex, age range and radius are loaded with getPreferences
 * and saved with updatePreferences; deactivating the account (after confirming) clears the session
 * and goes back to sign-in.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingsActivity";
	private RadioGroup rgSex, rgPreferredSex;
	private EditText etLowerAge, etUpperAge, etRadius;
	/**
	 * Null until the first task starts; each showProgress replaces it with a new dialog, which the
	 * task's onPostExecute then dismisses.
	 */
	private LoadingLayerDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		rgPreferredSex = (RadioGroup) findViewById(R.id.rg_preferred_sex);
		etLowerAge = (EditText) findViewById(R.id.et_lower_age);
		etUpperAge = (EditText) findViewById(R.id.et_upper_age);
		etRadius = (EditText) findViewById(R.id.et_radius);
		findViewById(R.id.btn_save_settings).setOnClickListener(this);
		findViewById(R.id.btn_deactivate_account).setOnClickListener(this);

		// The first load sends only token and device id, and the form stays empty until the answer
		// arrives.
		new BackgroundTaskForPreferences(false).execute(getBasicParams());
	}

	/**
	 * Token and device id, the start of every request of this screen.
	 */
	private String[] getBasicParams() {
		// Index 0 is the token and 1 the device id; the save array in onClick copies both into the
		// same positions.
		return new String[] { new SessionManager(this).getUserToken(), APIUtility.getDeviceId(this) };
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save_settings) {
			// Sex is sent as "1" for the male button and "2" otherwise, so with nothing checked
			// (id -1) the value is "2"; the age and radius fields go exactly as typed, empty text
			// included.
			String[] basic = getBasicParams();
			// The order is token, device id, sex, preferred sex, lower age, upper age, radius; the
			// server checks the values and answers with the ones it keeps.
			String[] params = { basic[0], basic[1], rgSex.getCheckedRadioButtonId() == R.id.rb_sex_male ? "1" : "2",
					rgPreferredSex.getCheckedRadioButtonId() == R.id.rb_preferred_male ? "1" : "2", etLowerAge.getText().toString(),
					etUpperAge.getText().toString(), etRadius.getText().toString() };
			// update true makes the task use the seven-value update parameters and the update
			// endpoint.
			new BackgroundTaskForPreferences(true).execute(params);
		} else if (v.getId() == R.id.btn_deactivate_account) {
			AlertDialog.Builder builder = AlertDialogManager.getAlertDialogBuilder(this);
			builder.setTitle("Deactivate account");
			builder.setMessage("Your profile will no longer be shown and your current match ends. Deactivate your account?");
			builder.setPositiveButton("Deactivate", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The confirmation is dismissed first; the task then shows its own progress
					// dialog.
					new BackgroundTaskForDeactivateAccount().execute(getBasicParams());
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private void showSettings(MSetting setting) {
		// Any code other than 1 checks the female button, so 0 or 2 both show as female.
		rgSex.check(setting.sex == 1 ? R.id.rb_sex_male : R.id.rb_sex_female);
		rgPreferredSex.check(setting.prSex == 1 ? R.id.rb_preferred_male : R.id.rb_preferred_female);
		// Written as decimal text, so an age of 25 shows as "25".
		etLowerAge.setText(String.valueOf(setting.prLAge));
		etUpperAge.setText(String.valueOf(setting.prUAge));
		etRadius.setText(String.valueOf(setting.prRad));
	}

	private void showProgress() {
		mDialog = APIUtility.GetProcessDialog(this, "Please wait...");
		// Not cancellable, so the user cannot close it while the request runs and it stays for
		// onPostExecute to dismiss.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Loads the preferences (getPreferences with token and device id) or saves them
	 * (updatePreferences with the seven values); either answer is an MSetting.
	 */
	private class BackgroundTaskForPreferences extends AsyncTask<String, Void, Void> {

		/**
		 * True saves the seven values, false loads with token and device id only.
		 */
		private final boolean update;
		private APIUtility mAPIUtility = new APIUtility();
		/**
		 * Stays null when the request or parsing throws, which onPostExecute reports as a server
		 * that could not be reached.
		 */
		private MSetting setting;

		BackgroundTaskForPreferences(boolean update) {
			this.update = update;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The params must fit the chosen builder: two entries for a load, seven for a
				// save.
				List<NameValuePair> preferenceParams = update ? mAPIUtility.getUpdatePreferencesParameter(params) : mAPIUtility.getBasicParameter(params);
				String response = mAPIUtility.makeHttpRequest(update ? CommonConstant.UPDATE_ACCOUNT_SETTING_ENDPOINT
						: CommonConstant.GET_ACCOUNT_SETTINGS_ENDPOINT, "POST", preferenceParams);
				Log.d(TAG, "Preferences response " + response);
				// Gson gives null for a null or empty response, which also ends in the
				// could-not-reach message.
				setting = new Gson().fromJson(response, MSetting.class);
			} catch (Exception e) {
				Log.e(TAG, "BackgroundTaskForPreferences doInBackground " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// Checked in order: no answer, then an invalid session (errFlag 1 with errNum 31),
			// then any other non-zero errFlag as a toast with the server's message.
			if (setting == null) {
				Toast.makeText(SettingsActivity.this, "Could not reach the server. Please try again.", Toast.LENGTH_SHORT).show();
			} else if (setting.errFlag == 1 && setting.errNum == 31) {
				AlertDialogManager.ErrorMessageInvalidSessionToken(SettingsActivity.this, "Oops", setting.errMsg);
			} else if (setting.errFlag != 0) {
				Toast.makeText(SettingsActivity.this, setting.errMsg, Toast.LENGTH_SHORT).show();
			} else {
				// A save answer is shown too, so values the server changed replace what the user
				// typed.
				showSettings(setting);
				if (update) {
					// Only after a successful save is the session's sex updated, stored as text
					// such as "1".
					new SessionManager(SettingsActivity.this).setUserSex(String.valueOf(setting.sex));
					Toast.makeText(SettingsActivity.this, "Your settings are saved", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * On success the stored session and the Facebook session are cleared and sign-in opens on a
	 * new task, which closes every other screen.
	 */
	private class BackgroundTaskForDeactivateAccount extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		private EntityResponseObject deactivateData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String response = mAPIUtility.makeHttpRequest(CommonConstant.DEACTIVATE_ACCOUNT_ENDPOINT, "POST", mAPIUtility.getBasicParameter(params));
				Log.d(TAG, "Deactivate response " + response);
				deactivateData = new Gson().fromJson(response, EntityResponseObject.class);
			} catch (Exception e) {
				Log.e(TAG, "BackgroundTaskForDeactivateAccount doInBackground " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// Success needs errFlag 0; unlike the preferences task, errNum 31 alone, whatever
			// errFlag is, leads to the invalid-session dialog.
			if (deactivateData != null && deactivateData.getErrFlag() == 0) {
				new SessionManager(SettingsActivity.this).logoutUser();
				closeActiveSessionFacebook();
				Intent intent = new Intent(SettingsActivity.this, LoginUsingFacebook.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else if (deactivateData != null && deactivateData.getErrNum() == 31) {
				AlertDialogManager.ErrorMessageInvalidSessionToken(SettingsActivity.this, "Oops", deactivateData.getErrMsg());
			} else {
				// A null answer gets the generic message; any other failure shows the server's
				// errMsg.
				Toast.makeText(SettingsActivity.this, deactivateData != null ? deactivateData.getErrMsg()
						: "Could not reach the server. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
