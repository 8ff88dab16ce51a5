/*
 * Shows the match screen: the signed-in user's picture beside the matched person's, with a line
 * naming the sender from the launch extras. The sender's Facebook id from SENDER_FB_ID is kept so
 * the message button can open ChatActivity for that person; either button then finishes this
 * screen. The friend picture comes from MainActivity's static context, not from the extras.
 */
package com.rensalix.yelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MatchFoundActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView matchesNameTextView = null;
	private CircleImageView userImageview = null;
	private CircleImageView friendImageview = null;
	private ImageButton sendMessageButton = null;
	private TextView continueHomeTextView = null;
	/**
	 * Stays empty when the screen starts without extras, and that empty id is what the message
	 * button then passes on.
	 */
	private String strSenderFbId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_found_new_screen);
		initComponent();
		Bundle bucket = getIntent().getExtras();
		if (bucket != null) {
			strSenderFbId = bucket.getString("SENDER_FB_ID");
			String currentMatchUsername = bucket.getString("SENDER_USERNAME");
			// A missing SENDER_USERNAME makes the text begin with null, since string concatenation
			// prints a null reference that way.
			matchesNameTextView.setText(currentMatchUsername
					+ " has expressed interest\nStart chatting now");
		}
		setProfileImage(userImageview);
		setFriendImage();
		sendMessageButton.setOnClickListener(this);
		continueHomeTextView.setOnClickListener(this);
	}

	private void setFriendImage() {
		// Without a live MainActivity context the friend picture is left empty; otherwise the
		// match comes from that activity's list.
		if (MainActivity.context != null) {
			CurrentMatchData currentMatchData = ((MainActivity) MainActivity.context)
					.getMatchFromMatchesList();
			ImageLoader.getInstance().displayImage(
					currentMatchData.getProfileImage(), friendImageview);
		}
	}

	private void setProfileImage(ImageView userProfileImage) {
		SessionManager sessionManager = new SessionManager(MatchFoundActivity.this);
		String profileImageURL = sessionManager.getUserProfilePic();
		if (profileImageURL != null) {
			ImageLoader.getInstance().displayImage(profileImageURL, userProfileImage);
		}
	}

	private void initComponent() {
		matchesNameTextView = (TextView) findViewById(R.id.matchNameTextView);
		userImageview = (CircleImageView) findViewById(R.id.userImageView);
		friendImageview = (CircleImageView) findViewById(R.id.friendImageView);
		sendMessageButton = (ImageButton) findViewById(R.id.sendMessageButton);
		continueHomeTextView = (TextView) findViewById(R.id.continueHomeButton);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendMessageButton) {
			Bundle mBundle = new Bundle();
			mBundle.putString(CommonConstant.FRIEND_FACEBOOK_ID,
					strSenderFbId);
			// The same FRIEND_FACEBOOK_ID plus CHECK_FOR_PUSH_OR_NOT of 1 bundle is what
			// MessagesActivity sends to ChatActivity.
			mBundle.putString(CommonConstant.CHECK_FOR_PUSH_OR_NOT, "1");
			Intent mIntent = new Intent(this,
					ChatActivity.class);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			finish();
		} else if (v.getId() == R.id.continueHomeButton) {
			finish();
		}
	}

}
