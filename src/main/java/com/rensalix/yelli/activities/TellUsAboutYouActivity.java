/*
 * Asks the user for a short self-description, checks its length against
 * CommonConstant.MAX_CHARACTERS_DESC and uploads it. A text watcher keeps a live
 * remaining-character count, and both the Done button and the keyboard's done action run
 * updateProfile, which validates and then calls updateUserPersonalDescription. That method saves
 * the text in SessionManager and starts BackgroundTaskForUpdatePersonalDescription with the token,
 * device id and text; on success the task opens MainActivity and finishes this screen. The back
 * key is ignored, so leaving depends on a successful upload.
 */
package com.rensalix.yelli.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.CircleImageView;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.NameValuePair;

public class TellUsAboutYouActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "TellUsAboutYouActivity";
	private CircleImageView ivAvatar;
	private TextView tvMessage;
	private EditText tvAbout;
	private ImageButton btnDone;
	private TextView tvRemainingCharacter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, since window features must be
		// requested before content is set.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tell_us_about_you);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		ivAvatar=(CircleImageView) findViewById(R.id.iv_avatar);
		tvMessage=(TextView) findViewById(R.id.tv_message);
		btnDone=(ImageButton) findViewById(R.id.btnDone);
		tvAbout = (EditText) findViewById(R.id.descripEditor);
		tvRemainingCharacter = (TextView)findViewById(R.id.tv_remaining_character);
		// Turns off horizontal scrolling and lifts the line limit so long descriptions wrap onto
		// as many lines as they need.
		tvAbout.setHorizontallyScrolling(false);
		tvAbout.setMaxLines(Integer.MAX_VALUE);
		btnDone.setOnClickListener(this);
		setProfileImage(ivAvatar);
		
		
		tvAbout.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int currentLength = tvAbout.getText().toString().length();
				// Can go negative: 3 characters past the limit shows -3 in red, while 0 or more
				// shows dark grey.
				int remainingCharacters = CommonConstant.MAX_CHARACTERS_DESC - currentLength;
				tvRemainingCharacter.setText(""+remainingCharacters);
				if(remainingCharacters >= 0)
					tvRemainingCharacter.setTextColor(Color.DKGRAY);
				else
					tvRemainingCharacter.setTextColor(Color.RED);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		SessionManager mSessionManager=new SessionManager(TellUsAboutYouActivity.this);
		tvMessage.setText("Assalam alaykom "+mSessionManager.getUserProfileName()+"!,\nTell us a little about you.");
		
		tvAbout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateProfile();
                }
                // Returning false lets the editor carry on with its default handling of the action
                // after the update starts.
                return false;
            }
        });
	}
	
	private void setProfileImage(ImageView userProfileImage) {
		
		SessionManager sessionManager = new SessionManager(TellUsAboutYouActivity.this);
		String profileImageURL = sessionManager.getUserProfilePic();
		if (profileImageURL != null) {
			ImageLoader.getInstance().displayImage(profileImageURL, userProfileImage);
		}
	}

	@Override
	public void onClick(View v) {
		updateProfile();
		
		
	}
	
	private void updateProfile () {
		int remainingCharacters = CommonConstant.MAX_CHARACTERS_DESC - tvAbout.getText().toString().length();
		// Length is checked first, then emptiness, so only non-empty text no longer than
		// MAX_CHARACTERS_DESC reaches the upload.
		if (remainingCharacters < 0) {
			Toast.makeText(this, "Your description is too long", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(tvAbout.getText().toString())){
			Toast.makeText(this, "Your description mustn't be blank", Toast.LENGTH_SHORT).show();
		} else {
			updateUserPersonalDescription();
		}
	}
	
	
	
	private void updateUserPersonalDescription() {
		String description = tvAbout.getText().toString();
		SessionManager mSessionManager = new SessionManager(TellUsAboutYouActivity.this);
		String deviceId = APIUtility.getDeviceId(TellUsAboutYouActivity.this);
		String userSession = mSessionManager.getUserToken();
		// The description is saved locally before the upload starts, so it stays stored even if
		// the request later fails.
		mSessionManager.setUserAbout(description);
		// Order matters: doInBackground reads token, device id and description at indexes 0, 1 and
		// 2.
		String[] params = {userSession, deviceId, description};
		
		new BackgroundTaskForUpdatePersonalDescription().execute(params);
		
	}
	

private class BackgroundTaskForUpdatePersonalDescription extends AsyncTask<String, Void, Void> {

		
		private LoadingLayerDialog dialog;
		APIUtility mAPIUtility=new APIUtility();
		private boolean updateSuccessful;

		private List<NameValuePair> uploadNameValuePairList;
		private String uploadResponse;

		/**
		 * Success means only that building the parameters and making the request threw nothing;
		 * the response text is logged, not inspected.
		 */
		@Override
		protected Void doInBackground(String... params) {
			try{
			
			String[] uploadParameter={params[0], params[1], params[2]};
			uploadNameValuePairList=mAPIUtility.getParameterForUpdateUserPersonalDescription(uploadParameter);
			
			uploadResponse = mAPIUtility.makeHttpRequest(CommonConstant.EDIT_PROFILE_ENDPOINT, "POST", uploadNameValuePairList);
			
			Log.d(TAG, "BackgroundTaskForUpdatePersonalDescription  uploadResponse   "+uploadResponse);
			updateSuccessful = true;
			}catch (Exception e){
				Log.e(TAG, "BackgroundTaskForUpdatePersonalDescription doInBackground "+e);
				updateSuccessful = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// dialog stays null if creating it failed in onPreExecute, hence the check.
			if(dialog!=null){
			dialog.dismiss();
			}
			if (updateSuccessful) {
				// Opens MainActivity with FROM_SPLASH set to false, then finishes so this screen
				// is dropped.
				Intent intent = new Intent(TellUsAboutYouActivity.this, MainActivity.class);
				intent.putExtra("FROM_SPLASH", false);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(TellUsAboutYouActivity.this, "Failed to update profile", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any failure building or showing the dialog is swallowed and the upload runs without
			// it.
			try {
				dialog = APIUtility.GetProcessDialog(TellUsAboutYouActivity.this);
				dialog.setMessage("Loading..");
				dialog.setCancelable(true);
				dialog.show();
			} catch (Exception e) {
			}
		}

	}

/**
 * Left empty so the back key does nothing on this screen.
 */
@Override
public void onBackPressed() {
	
}
}
