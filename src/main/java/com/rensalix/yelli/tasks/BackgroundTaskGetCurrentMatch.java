/*
 * Requests the user's current matches in the background and parses them into currentMatch.
 * doInBackground combines the session token, the device id and the current GMT time from
 * APIUtility into POST parameters. It posts them to the matches endpoint and decodes the reply
 * with Gson. The class defines no onPostExecute, so the parsed result stays in the protected
 * currentMatch field for code that extends or holds the task.
 */
package com.rensalix.yelli.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;

public class BackgroundTaskGetCurrentMatch extends AsyncTask<String, Void, Void> {

	Context mContext= null;
	private APIUtility mAPIUtility = new APIUtility();
	private List<NameValuePair> getCurrentMatchParams;
	protected CurrentMatchData currentMatch;
	private String currentMatchRawData;
	private boolean isResponseSuccess = true;
	
	public BackgroundTaskGetCurrentMatch(Context context) {
		mContext = context;		
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			SessionManager pref = new SessionManager(mContext);

			String sessionToken = pref.getUserToken();
			String deviceId = APIUtility.getDeviceId(mContext);
			String currentDateTime = mAPIUtility.getCurrentGmtTime();

			String[] requestValues = new String[] {sessionToken, deviceId, currentDateTime};
			getCurrentMatchParams = mAPIUtility.getUserLikedParameter(requestValues);
			currentMatchRawData = mAPIUtility.makeHttpRequest(CommonConstant.MY_MATCHES_ENDPOINT, "POST", getCurrentMatchParams);

			Log.d("FindLikeMatched", "Get current match " + currentMatchRawData);

			Gson gson = new Gson();
			currentMatch = gson.fromJson(currentMatchRawData, CurrentMatchData.class);
		}catch(Exception e) {
			// Any failure, from reading the session to parsing, clears this flag; if it happens
			// before the Gson step, currentMatch stays unassigned.
			isResponseSuccess = false;
		}
		return null;
	}

	
}
