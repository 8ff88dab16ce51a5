/*
 * Deletes a match on the server while a progress dialog is shown, then removes it from the main
 * activity's right menu. The constructor stores the match's Facebook id, and onPreExecute shows
 * the dialog on the UI thread. doInBackground posts the session token, device id and that id to
 * the delete-match endpoint. onPostExecute hides the dialog and either reports a connection error
 * or updates MainActivity and clears MainActivity.currentMatchData.
 */
package com.rensalix.yelli.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

import java.util.List;

import org.apache.http.NameValuePair;

public class BackgroundTaskToDeleteMatch extends AsyncTask<String, Void, Void>{

	private Context mContext = null;
	private APIUtility mAPIUtility = null;
	private String matchFacebookId;
	private List<NameValuePair> parametersPairList = null;
	private LoadingLayerDialog mDialog = null;
	private String response;

	public BackgroundTaskToDeleteMatch(Context context, String matchFBId) {
		mContext = context;
		this.matchFacebookId = matchFBId;
		mAPIUtility = new APIUtility();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			// The context must be an Activity for the progress dialog; if the cast or the show
			// throws, mDialog stays null and the request still runs.
			mDialog = AlertDialogManager.showProgressDialog((Activity)mContext,"Breaking it off...");
		} catch(Exception e) {
		}
	}

	@Override
	protected Void doInBackground(String... params) {

		String sessionToken = SessionManager.getInstance(mContext).getUserToken();
		String deviceId = APIUtility.getDeviceId(mContext);

		String[] requestValues = new String[] {sessionToken, deviceId, matchFacebookId};
		parametersPairList = mAPIUtility.getDeleteMatchParameters(requestValues);

		// Without a response the match is kept, in the menu as on the server.
		response = mAPIUtility.makeHttpRequest(CommonConstant.DELETE_MATCH_ENDPOINT, "POST", parametersPairList);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (response == null) {
			AlertDialogManager.hideProgressDialog(mDialog);
			AlertDialogManager.internetConnectionErrorAlertDialog(mContext);
			return;
		}

		if(MainActivity.context != null) {
			MainActivity mainActivity = (MainActivity) MainActivity.context;
			// Index 2 of the parameter list is read back as the id to remove, so it is expected to
			// carry matchFacebookId, the third request value passed to getDeleteMatchParameters.
			mainActivity.removeMatchFromRightMenu(parametersPairList.get(2).getValue());
		}

		// The cached current match is dropped even when MainActivity.context is null and no menu
		// was updated.
		MainActivity.currentMatchData = null;
		AlertDialogManager.hideProgressDialog(mDialog);
	}
}
