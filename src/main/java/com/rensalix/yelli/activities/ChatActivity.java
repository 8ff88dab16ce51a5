/*
 * Shows and sends the messages of one conversation. openConversation takes the match id from the
 * intent and starts BackgroundTaskGetChatHistory. On success its onPostExecute replaces the shared
 * messages list, stores the last message in the session and resets the unread count.
 * BackgroundTaskSendMessage appends the server's answer to the same list. ChatAdapter draws that
 * list and tells the two sides apart by comparing each sender with friendFacebookId. The event
 * subscriber is registered only between onStart and onStop; a sticky event posted while the screen
 * is stopped is delivered when it registers again.
 */
package com.rensalix.yelli.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.event.UpdateMatchMessageCountEvent;
import com.rensalix.yelli.event.UpdateMessageOnChatScreenEvent;
import com.rensalix.yelli.notificationservice.ChatMessage;
import com.rensalix.yelli.pojo.ChatHistoryData;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.utility.TimeUtils;
import com.rensalix.yelli.widgets.CircleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The conversation with the current match. The match comes in FRIEND_FACEBOOK_ID (CHECK_FOR_PUSH_OR_NOT
 * "1") or, from a notification, as "sfid" in the PUSH_MESSAGE_BUNDLE Bundle (its CHECK_FOR_PUSH_OR_NOT
 * "2"). Opening the chat loads the history, marks the match's messages read and resets the match's
 * unread count; pushed messages from the match arrive through UpdateMessageOnChatScreenEvent while
 * the screen is started.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ChatActivity";
	private CircleImageView ivMatchImage = null;
	private TextView tvMatchName = null;
	private ListView messagesListView = null;
	private EditText etMessage = null;
	private Button btnSend = null;
	/**
	 * The match this screen talks to, set by openConversation. It is the third parameter of every
	 * history and send request, and each message's sender is compared with it to pick a side.
	 */
	private String friendFacebookId = null;
	/**
	 * Changed only on the main thread, in the tasks' onPostExecute, and read directly by
	 * ChatAdapter, so every change must be followed by notifyDataSetChanged.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private ChatAdapter chatAdapter = null;
	private SessionManager sessionManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		sessionManager = new SessionManager(this);
		ivMatchImage = (CircleImageView) findViewById(R.id.chatMatchImageView);
		tvMatchName = (TextView) findViewById(R.id.chatMatchNameTextView);
		messagesListView = (ListView) findViewById(R.id.chatMessagesListView);
		etMessage = (EditText) findViewById(R.id.chatMessageEditText);
		btnSend = (Button) findViewById(R.id.chatSendButton);
		chatAdapter = new ChatAdapter();
		messagesListView.setAdapter(chatAdapter);
		btnSend.setOnClickListener(this);
		ivMatchImage.setOnClickListener(this);
		tvMatchName.setOnClickListener(this);
		findViewById(R.id.chatBackButton).setOnClickListener(this);
		// Shared with onNewIntent, so a notification tap on a running chat follows the same path
		// as a fresh start.
		openConversation(getIntent());
	}

	/**
	 * A notification tap reaches a running chat here (CLEAR_TOP | SINGLE_TOP).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then return the notification's intent rather than the one that
		// first started the screen.
		setIntent(intent);
		openConversation(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	private void openConversation(Intent intent) {
		Bundle extras = intent.getExtras();
		String senderName = null;
		// Extras can be missing altogether, so the nested bundle is read only when there are
		// extras.
		Bundle pushBundle = extras == null ? null : extras.getBundle("PUSH_MESSAGE_BUNDLE");
		// The literal is compared first, so a missing flag does not throw. A push bundle whose
		// flag is "1" falls to the next branch, which reads FRIEND_FACEBOOK_ID from the top-level
		// extras.
		if (pushBundle != null && "2".equals(pushBundle.getString(CommonConstant.CHECK_FOR_PUSH_OR_NOT))) {
			friendFacebookId = pushBundle.getString("sfid");
			senderName = pushBundle.getString("sname");
		} else if (extras != null) {
			friendFacebookId = extras.getString(CommonConstant.FRIEND_FACEBOOK_ID);
		}
		// The header shows the current match's name and picture; from a push without a loaded
		// match it shows the sender's name.
		CurrentMatchData match = MainActivity.currentMatchData;
		if (match != null && match.getFacebookId().equals(friendFacebookId)) {
			tvMatchName.setText(match.getUserName());
			ImageLoader.getInstance().displayImage(match.getProfileImage(), ivMatchImage);
		} else {
			tvMatchName.setText(senderName);
		}
		// The order is token, device id, match id, as getChatHistoryParameter reads them.
		String[] params = { sessionManager.getUserToken(), APIUtility.getDeviceId(this), friendFacebookId };
		new BackgroundTaskGetChatHistory().execute(params);
	}

	/**
	 * The match's messages are read now: the running MainActivity drops the unread count, and a
	 * count increment still waiting for it (posted while it was stopped) is dropped too.
	 */
	private void resetMatchMessageCount() {
		// Removing the sticky event by class drops any pending increment, so MainActivity does not
		// raise the count again for messages already read here.
		EventBus.getDefault().removeStickyEvent(UpdateMatchMessageCountEvent.class);
		// The reset is skipped when MainActivity.context is null; the cast expects it to hold a
		// MainActivity.
		if (MainActivity.context != null) {
			((MainActivity) MainActivity.context).resetMatchMessageCount();
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateMessageOnChatScreenEvent event) {
		// Removed before the check, so the same push is not delivered again on the next onStart,
		// for example after returning from the profile screen.
		EventBus.getDefault().removeStickyEvent(event);
		// Pushes from anyone but this match are dropped here without a reload.
		if (event.chatMessage.getStrSenderId().equals(friendFacebookId)) {
			// The server holds the pushed message: loading the history again shows it after any load
			// still under way, and marks it read.
			String[] params = { sessionManager.getUserToken(), APIUtility.getDeviceId(this), friendFacebookId };
			new BackgroundTaskGetChatHistory().execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chatSendButton) {
			// Surrounding spaces are trimmed, so a message of only whitespace is not sent.
			String message = etMessage.getText().toString().trim();
			if (message.length() > 0) {
				// Stays disabled until BackgroundTaskSendMessage finishes, so a double tap does
				// not send the message twice.
				btnSend.setEnabled(false);
				// Same order as the history request, with the text added fourth for
				// getSendMessageParameter.
				String[] params = { sessionManager.getUserToken(), APIUtility.getDeviceId(this), friendFacebookId, message };
				new BackgroundTaskSendMessage().execute(params);
			}
		} else if (v.getId() == R.id.chatMatchImageView || v.getId() == R.id.chatMatchNameTextView) {
			// The profile screen reads whose profile to show from the session, not from the
			// intent.
			sessionManager.setMatchedUserFacebookId(friendFacebookId);
			Intent mIntent = new Intent(this, MatchedUserProfileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean(CommonConstant.IS_FROM_CHAT_SCREEN, true);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		} else if (v.getId() == R.id.chatBackButton) {
			finish();
		}
	}

	private void storeLastMessage(ChatMessage message) {
		// The time string is parsed as a long and stored with the text under this match's id.
		sessionManager.setLastMessage(friendFacebookId, message.getStrMessage(), Long.parseLong(message.getStrTime()));
	}

	private class ChatAdapter extends BaseAdapter {
		/**
		 * Holds the row's views in the row's tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public LinearLayout container;
			public TextView tvMessage;
			public TextView tvTime;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder; only a new row is inflated and
			// tagged.
			if (row == null) {
				row = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_row, parent, false);
				holder = new ViewHolder();
				holder.container = (LinearLayout) row.findViewById(R.id.chatRowContainer);
				holder.tvMessage = (TextView) row.findViewById(R.id.chatRowMessageTextView);
				holder.tvTime = (TextView) row.findViewById(R.id.chatRowTimeTextView);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			ChatMessage message = messages.get(position);
			// Own messages sit on the right in their own colour, the match's on the left.
			boolean own = !friendFacebookId.equals(message.getStrSenderId());
			holder.container.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
			holder.tvMessage.setBackgroundColor(getResources().getColor(own ? R.color.chatOwnMessageColor : R.color.chatMatchMessageColor));
			holder.tvMessage.setText(message.getStrMessage());
			// The message time is parsed as a long and shown relative to now by TimeUtils.
			holder.tvTime.setText(TimeUtils.getTimeAgo(Long.parseLong(message.getStrTime()), ChatActivity.this));
			return row;
		}
	}

	/**
	 * Shows the dialog for a failed answer (none, an ended session, the server's message) and tells
	 * whether the answer can be used.
	 */
	private boolean isUsable(ChatHistoryData answer) {
		// A null answer means the request or the parse failed, and the user is asked to retry.
		if (answer == null) {
			AlertDialogManager.ErrorMessage(this, "Alert", getString(R.string.retriedmessage));
		} else if (answer.getErrFlag() == 1 && answer.getErrNum() == 31) {
			AlertDialogManager.ErrorMessageInvalidSessionToken(this, "Oops", answer.getErrMsg());
		} else if (answer.getErrFlag() == 1) {
			AlertDialogManager.ErrorMessage(this, "Alert", answer.getErrMsg());
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Loads the conversation and then marks the match's messages read.
	 */
	private class BackgroundTaskGetChatHistory extends AsyncTask<String, Void, Void> {
		private APIUtility mAPIUtility = new APIUtility();
		private ChatHistoryData chatHistory;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Both requests use the same parameters. The read mark is sent only after the
				// history is fetched, and is skipped if the first request throws.
				String response = mAPIUtility.makeHttpRequest(CommonConstant.GET_CHAT_HISTORY_ENDPOINT, "POST",
						mAPIUtility.getChatHistoryParameter(params));
				Log.d(TAG, "getChatHistory " + response);
				chatHistory = new Gson().fromJson(response, ChatHistoryData.class);
				response = mAPIUtility.makeHttpRequest(CommonConstant.SET_CHAT_MESSAGE_READ_ENDPOINT, "POST",
						mAPIUtility.getChatHistoryParameter(params));
				Log.d(TAG, "setChatMessageRead " + response);
			} catch (Exception e) {
				Log.e(TAG, "BackgroundTaskGetChatHistory " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isUsable(chatHistory)) {
				// Clearing before adding replaces the list, so a reload after a push does not
				// duplicate messages.
				messages.clear();
				messages.addAll(chatHistory.getMessages());
				chatAdapter.notifyDataSetChanged();
				// An empty conversation stores no last message.
				if (!messages.isEmpty()) {
					storeLastMessage(messages.get(messages.size() - 1));
				}
				// The unread count is reset only after a usable history.
				resetMatchMessageCount();
			}
		}
	}

	private class BackgroundTaskSendMessage extends AsyncTask<String, Void, Void> {
		private APIUtility mAPIUtility = new APIUtility();
		private ChatHistoryData sent;

		@Override
		protected Void doInBackground(String... params) {
			try {
				String response = mAPIUtility.makeHttpRequest(CommonConstant.SEND_CHAT_MESSAGE_ENDPOINT, "POST",
						mAPIUtility.getSendMessageParameter(params));
				Log.d(TAG, "sendMessage " + response);
				sent = new Gson().fromJson(response, ChatHistoryData.class);
			} catch (Exception e) {
				Log.e(TAG, "BackgroundTaskSendMessage " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Re-enabled whether or not the send succeeded, so the user can try again.
			btnSend.setEnabled(true);
			if (isUsable(sent)) {
				// The text is cleared only on success, so a failed message stays in the box.
				etMessage.setText("");
				// The answer's messages are appended rather than the history being reloaded.
				messages.addAll(sent.getMessages());
				chatAdapter.notifyDataSetChanged();
				storeLastMessage(sent.getMessages().get(sent.getMessages().size() - 1));
			}
		}
	}

}
