/*
 * Signs the user in through Facebook and the app's server. onClick shows the loading dialog and
 * opens the session. SessionStatusCallback waits for an opened session, detaches itself, reads /me
 * and builds the ten login parameters. BackgroundTaskForLogin fills in the push id off the main
 * thread, posts the login and parses LoginData. Its onPostExecute either reports through
 * loginFailed or stores the answer with storeSession and moves on. The dialog stays up from the
 * tap until one of these ends.
 */
package com.rensalix.yelli.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.LoginData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher. A stored session goes straight to MainActivity. Otherwise the button opens the
 * Facebook session, reads the user's Facebook profile, registers for push and posts login; the
 * answer fills SessionManager, then a first sign-in goes to TellUsAboutYouActivity and a later one
 * to MainActivity.
 */
public class LoginUsingFacebook extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginUsingFacebook";
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private LoadingLayerDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored user token means the user is still signed in.
		if (new SessionManager(this).getUserToken() != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here skips setting the layout on an activity that is already finishing.
			return;
		}
		// Signed out: a Facebook session left open (an expired app session) is closed, so the
		// button signs in afresh.
		closeActiveSessionFacebook();
		setContentView(R.layout.activity_login_using_facebook);
		findViewById(R.id.btn_facebook_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog cannot be cancelled; only loginFailed or a successful login dismisses it.
		mDialog = APIUtility.GetProcessDialog(this, "Signing in..");
		mDialog.setCancelable(false);
		mDialog.show();
		// Passing true lets the session show the Facebook login screen; its result comes back
		// through onActivityResult.
		Session.openActiveSession(this, true, statusCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The session needs the login screen's result forwarded to finish opening and call the
		// status callback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	private void loginFailed(String message) {
		// mDialog is set only by onClick.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			// Only the opening answers this sign-in; later changes of the session are not for it.
			if (exception != null || state == SessionState.CLOSED_LOGIN_FAILED) {
				loginFailed("Facebook sign-in failed");
				return;
			} else if (!session.isOpened()) {
				return;
			}
			// Detaching here keeps later session changes from starting a second login.
			session.removeCallback(this);
			new Request(session, "/me", null, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						loginFailed("Could not read your Facebook profile");
						return;
					}
					JSONObject me = response.getGraphObject().getInnerJSONObject();
					// optJSONObject gives null and optString gives an empty string for a missing
					// field, so a profile without a location sends an empty location.
					JSONObject location = me.optJSONObject("location");
					// The order is Facebook id, Facebook token, device id, device type, push token,
					// auth type, first name, gender, birthday, location.
					String[] params = { me.optString("id"), session.getAccessToken(), APIUtility.getDeviceId(LoginUsingFacebook.this),
							CommonConstant.ANDROID_DEVICE_TYPE, null, CommonConstant.FACEBOOK_AUTH_TYPE, me.optString("first_name"),
							me.optString("gender"), me.optString("birthday"), location == null ? "" : location.optString("name") };
					// Index 4, the push id, is still null here; it is filled in the background
					// task.
					new BackgroundTaskForLogin().execute(params);
				}
			}).executeAsync();
		}
	}

	/**
	 * The push registration id is kept per app version: a new version registers again.
	 */
	private String getRegistrationId(Context context) throws Exception {
		SharedPreferences prefs = getSharedPreferences(LoginUsingFacebook.class.getSimpleName(), MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		String registrationId = prefs.getString(CommonConstant.PROPERTY_REG_ID, "");
		// The default Integer.MIN_VALUE makes a missing stored version count as changed. For
		// example, stored version 3 with the app now at 4 registers again.
		if (registrationId.isEmpty() || prefs.getInt(CommonConstant.PROPERTY_APP_VERSION, Integer.MIN_VALUE) != appVersion) {
			// register is a blocking network call, which is why this runs only from
			// doInBackground.
			registrationId = GoogleCloudMessaging.getInstance(context).register(CommonConstant.GCM_SENDER_ID);
			prefs.edit().putString(CommonConstant.PROPERTY_REG_ID, registrationId).putInt(CommonConstant.PROPERTY_APP_VERSION, appVersion).apply();
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	private class BackgroundTaskForLogin extends AsyncTask<String, Void, Void> {

		private LoginData loginData;
		private APIUtility mAPIUtility = new APIUtility();

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Any exception here, including a failed push registration, leaves loginData null,
				// and the user sees the generic message.
				params[4] = getRegistrationId(getApplicationContext());
				List<NameValuePair> loginParams = mAPIUtility.getLoginParameter(params);
				String response = mAPIUtility.makeHttpRequest(CommonConstant.LOGIN_ENDPOINT, "POST", loginParams);
				Log.d(TAG, "Login response " + response);
				loginData = new Gson().fromJson(response, LoginData.class);
			} catch (Exception e) {
				Log.e(TAG, "Login failed " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loginData == null) {
				loginFailed("Could not sign in. Please try again.");
			} else if (loginData.getErrFlag() != 0) {
				loginFailed(loginData.getErrMsg());
			} else {
				// The session is filled before the next screen starts, so that screen reads the
				// new user.
				storeSession(loginData);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Class<?> next = loginData.getIsFirstLogin() ? TellUsAboutYouActivity.class : MainActivity.class;
				startActivity(new Intent(LoginUsingFacebook.this, next));
				finish();
			}
		}
	}

	private void storeSession(LoginData data) {
		SessionManager sessionManager = new SessionManager(this);
		sessionManager.setUserToken(data.getToken());
		sessionManager.setFacebookId(data.getFbId());
		sessionManager.setUserProfileName(data.getFirstName());
		// Age and sex arrive as numbers and are stored as strings.
		sessionManager.setUserAge(String.valueOf(data.getAge()));
		sessionManager.setUserSex(String.valueOf(data.getSex()));
		sessionManager.setUserAbout(data.getPersDesc());
		sessionManager.setUserCity(data.getCity());
		sessionManager.setUserState(data.getState());
		sessionManager.setUserCountry(data.getCountry());
		// Only the first education entry and the first work entry are kept.
		if (data.getEducation() != null && !data.getEducation().isEmpty()) {
			sessionManager.setUserEducation(data.getEducation().get(0).getInstitution());
			sessionManager.setUserDegree(data.getEducation().get(0).getDegree());
		}
		if (data.getWork() != null && !data.getWork().isEmpty()) {
			sessionManager.setUserWork(data.getWork().get(0).getCompany());
			sessionManager.setUserWorkPosition(data.getWork().get(0).getPosition());
		}
		sessionManager.setUserProfilePic(data.getProfilePic());
		sessionManager.setCoverPhoto(data.getCoverPic());
		// When the answer has no images, the setter is skipped.
		if (data.getImages() != null) {
			sessionManager.setAllUserProfileImages(Arrays.asList(data.getImages()));
		}
		// The first-login tutorials (tutorial pages, view-profile) are shown only after a first
		// sign-in.
		sessionManager.setFirstTimeLogin(data.getIsFirstLogin());
		sessionManager.setShouldShowFirstTimeLoginTutorial(data.getIsFirstLogin());
		sessionManager.setShouldShowFirstTimeViewProfileTutorial(data.getIsFirstLogin());
	}
}
