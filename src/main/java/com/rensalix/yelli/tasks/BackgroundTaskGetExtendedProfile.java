/*
 * Loads the extended profile for the signed-in user's Facebook id in the background.
 * doInBackground takes the device id, and the session token and Facebook id from the shared
 * SessionManager instance. It posts them to the extended-profile endpoint and decodes the JSON
 * reply with Gson into the protected extendedProfile field. Exceptions are swallowed without
 * logging, so a failed request leaves extendedProfile null, and no onPostExecute is defined here.
 */
package com.rensalix.yelli.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.MExtendedProfile;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;

public class BackgroundTaskGetExtendedProfile extends AsyncTask<String, Void, Void>{

	Context mContext= null;
	private APIUtility mAPIUtility = new APIUtility();
	protected MExtendedProfile extendedProfile;
	private List<NameValuePair> getExtendedProfileParams;


	public BackgroundTaskGetExtendedProfile(Context context) {
		mContext = context;		
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			String deviceID = APIUtility.getDeviceId(mContext);
			String sessionToken = SessionManager.getInstance(mContext).getUserToken();
			String facebookId = SessionManager.getInstance(mContext).getFacebookId();

			String[] requestValues = new String[] {sessionToken, deviceID, facebookId};

			getExtendedProfileParams = mAPIUtility.getExtendedProfileParameter(requestValues);
			String extendedProfileRawData = mAPIUtility.makeHttpRequest(CommonConstant.GET_EXTENDED_PROFILE_ENDPOINT, "POST", getExtendedProfileParams);
			Log.d("ExtendedProfile", extendedProfileRawData);

			Gson gson = new Gson();
			extendedProfile = gson.fromJson(extendedProfileRawData, MExtendedProfile.class);
		}catch(Exception e) {
		}
		return null;
	}

}
