/*
 * Drives Facebook login and the user_photos read permission before handing photo loading to
 * subclasses through getAlbumImage and getAllUserAlbums. getOpenedSession opens the active session
 * with SessionStatusCallback, while checkFacebookPermission queries /me/permissions and falls back
 * to requestForNewPermission when the grant is missing. Each entry point shows a progress dialog
 * stored in mdialog, which the callback or request completion dismisses, so only the most recently
 * shown dialog is tracked.
 */
package com.rensalix.yelli.activities;

import android.app.Dialog;

import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.DialogUtils;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFacebookPhotoActivity extends BaseActivity {

	public Session.StatusCallback statusCallback = new SessionStatusCallback();
	public Dialog mdialog = null;

	public class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Dismisses whichever dialog the last entry point stored. An opened session without
			// user_photos shows a retry dialog; a closed or failed login clears the token. A
			// non-null exception also shows the error dialog, even after the close branch ran.
			if (mdialog != null) mdialog.dismiss();
			if (exception == null && (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)) {
				if (!session.getPermissions().contains("user_photos")) {
					String title = "The permission is not granted";
					String message = "App requires permission to access photos. Please retry.";
					String textButtonLeft = "Try again";
					DialogUtils.showErrorDialog(BaseFacebookPhotoActivity.this, title, message, textButtonLeft);
				} else {
					getAlbumImage();
				}
			} else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
				closeActiveSessionFacebook();
			}
			if (exception != null) {
				DialogUtils.showErrorDialog(BaseFacebookPhotoActivity.this, "Error", "Facebook Login Error", "Try again");
			}
		}
	}

	public void checkFacebookPermission(final Session session) {
		mdialog = APIUtility.GetProcessDialog(this) ;
		mdialog.show(); 
		Request request = new Request(session, "/me/permissions", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				mdialog.dismiss();
				// On a request error the dialog is closed and nothing else happens.
				if (response.getError() == null) {
					GraphObject retrievedUserPermission = response.getGraphObject();
					boolean photoPermissionSet = false;
					JSONObject jsonObj = retrievedUserPermission.getInnerJSONObject();
					JSONArray jsonArr;
					// Looks for an entry with permission user_photos and status granted; for
					// example data [{permission: user_photos, status: declined}] leaves the flag
					// false and triggers a new request. A JSON parse failure also leaves it false.
					try {
						jsonArr = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject joPermission = jsonArr.getJSONObject(i);
							if (joPermission.getString("permission").equals("user_photos")) {
								if (joPermission.getString("status").equals("granted")) {
									photoPermissionSet = true;
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (photoPermissionSet) {
						getAllUserAlbums();
						getAlbumImage();
					} else {
						requestForNewPermission(session);
					}
				}
			}
		});
		request.executeAsync();
	}

	public void requestForNewPermission (Session session) {
		mdialog = APIUtility.GetProcessDialog(this);
		mdialog.show();
		List<String> photoPermissions = Arrays.asList("user_photos");
		// The new callback instance dismisses this dialog and rechecks the granted permissions
		// once the user answers.
		session.requestNewReadPermissions(new Session.NewPermissionsRequest(this, photoPermissions).setCallback(new SessionStatusCallback()));
	}

	public void getOpenedSession () {
		mdialog = APIUtility.GetProcessDialog(this);
		mdialog.setCancelable(false);
		mdialog.show();
		Session.openActiveSession(this, true, statusCallback);
	}

	public abstract void getAlbumImage();

	public abstract void getAllUserAlbums();
	
	
	
}
