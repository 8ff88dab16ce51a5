/*
 * Lists conversations, which here means at most one row built from the static
 * MainActivity.currentMatchData captured in onCreate. Each row shows the match's name and picture
 * plus the last message text and its time, both looked up in SessionManager by the match's
 * Facebook id. Tapping the row opens ChatActivity for that id and closes this screen, while both
 * the back key and the back image navigate up to the declared parent activity.
 */
package com.rensalix.yelli.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.utility.TimeUtils;
import com.rensalix.yelli.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessagesActivity extends BaseActivity implements View.OnClickListener {
	private ListView messagesListView = null;
	private CurrentMatchData currentMatch = null;
	private TextView defaultText = null;
	private Context mContext = null;

	private SessionManager sessionManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.new_messages_screen);
		sessionManager = new SessionManager(this);
		// Read once here, so reassigning MainActivity.currentMatchData later doesn't change this
		// screen. When it is null no adapter is set and the placeholder text is shown instead.
		currentMatch = MainActivity.currentMatchData;
		if (currentMatch != null) {
			messagesListView = (ListView) findViewById(R.id.messagesListView);
			messagesListView.setAdapter(new MessagesAdapter());
			messagesListView.setOnItemClickListener(messagesItemClickListener);
		} else {
			defaultText = (TextView) findViewById(R.id.messagesDefaultText);
			defaultText.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.backButtonImageView).setOnClickListener(this);
	}

	private class MessagesAdapter extends BaseAdapter {
		private class ViewHolder {
			public CircleImageView ivAvatar;
			public TextView tvMessage;
			public TextView tvName;
			public TextView tvTime;
		}

		@Override
		public int getCount() {
			// One row when a match exists, none otherwise; getItem and getItemId simply echo the
			// position.
			return currentMatch != null ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its tagged ViewHolder when given one, inflating and
			// tagging only on first use.
			View row = convertView;
			ViewHolder holder;
			if (row == null) {
				row = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.messages_list_row, parent, false);
				holder = new ViewHolder();
				holder.ivAvatar = (CircleImageView) row.findViewById(R.id.matchIconView);
				holder.tvName = (TextView) row.findViewById(R.id.matchNameView);
				holder.tvTime = (TextView) row.findViewById(R.id.timeTextView);
				holder.tvMessage = (TextView) row.findViewById(R.id.messageTextView);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			holder.tvName.setText(currentMatch.getUserName());
			// Both the message and its time are keyed by the match's Facebook id, so they follow
			// whichever match was captured in onCreate.
			String lastMessage = sessionManager.getLastMessage(currentMatch.getFacebookId());
			long lastMsgTime = sessionManager.getLastMsgTime(currentMatch.getFacebookId());
			holder.tvTime.setText(TimeUtils.getTimeAgo(lastMsgTime, mContext));
			holder.tvMessage.setText(lastMessage);
			ImageLoader.getInstance().displayImage(currentMatch.getProfileImage(), holder.ivAvatar);
			return row;
		}
	}

	private AdapterView.OnItemClickListener messagesItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only reachable when a match exists, since the list gets an adapter only then; the
			// position is ignored because there is at most one row.
			String facebookId = currentMatch.getFacebookId();
			Bundle mBundle = new Bundle();
			mBundle.putString(CommonConstant.FRIEND_FACEBOOK_ID, facebookId);
			mBundle.putString(CommonConstant.CHECK_FOR_PUSH_OR_NOT, "1");
			Intent mIntent = new Intent(mContext,ChatActivity.class);
			mIntent.putExtras(mBundle);
			mContext.startActivity(mIntent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// If the parent belongs to another task, rebuilds the parent's back stack in a new task;
		// otherwise returns to the existing parent. onClick repeats this for the back image.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent);
			taskStackBuilder.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	@Override
	public void onClick(View v) {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent);
			taskStackBuilder.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

}
