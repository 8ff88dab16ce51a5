/*
 * Fetches the signed-in account's status off the UI thread and hands it to the main activity.
 * doInBackground reads the user token from SessionManager and the device id, builds POST
 * parameters and calls the account-status endpoint. It then parses the JSON reply with Gson into
 * accountStatusData. onPostExecute runs on the UI thread and passes that object to MainActivity.
 * An exception in the background step is printed and leaves accountStatusData null, so no update
 * happens.
 */
package com.rensalix.yelli.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.AccountStatusData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;

public class BackgroundTaskGetAccountStatus extends AsyncTask<String, Void, Void> {

	Context mContext= null;
	private APIUtility mAPIUtility = new APIUtility();
	private List<NameValuePair> getAccountStatusParams;
	private AccountStatusData accountStatusData;
	private String accountStatusRawData;

	public BackgroundTaskGetAccountStatus(Context context) {
		mContext = context;

	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			SessionManager pref = new SessionManager(mContext);

			String userToken = pref.getUserToken();
			String deviceId = APIUtility.getDeviceId(mContext);

			String[] requestValues = new String[] {userToken, deviceId};
			getAccountStatusParams = mAPIUtility.getBasicParameter(requestValues);
			accountStatusRawData = mAPIUtility.makeHttpRequest(CommonConstant.GET_ACCOUNT_STATUS_ENDPOINT, "POST", getAccountStatusParams);
			Log.d("GetAccountStatus", "Get Acconunt Status " + accountStatusRawData);

			Gson gson = new Gson();
			accountStatusData = gson.fromJson(accountStatusRawData, AccountStatusData.class);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if(accountStatusData != null) {
			// MainActivity.context is cast to MainActivity here, so it must hold a MainActivity
			// instance whenever a status has been parsed.
			MainActivity mainActivity = (MainActivity) MainActivity.context;
			mainActivity.updateLeftMenuIconAndDrawer(accountStatusData);
		}
	}

}
