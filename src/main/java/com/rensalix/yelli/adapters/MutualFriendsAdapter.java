package com.rensalix.yelli.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rensalix.yelli.pojo.MutualFriendData;

import java.util.List;

public class MutualFriendsAdapter extends ArrayAdapter<MutualFriendData> {

	public MutualFriendsAdapter(Context context, int resource, List<MutualFriendData> objects) {
		super(context, resource, objects);
	}
}
