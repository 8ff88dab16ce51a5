package com.rensalix.yelli.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rensalix.yelli.pojo.UserLikesData;

import java.util.List;

public class MutualLikesAdapter extends ArrayAdapter<UserLikesData> {

	public MutualLikesAdapter(Context context, int resource, List<UserLikesData> objects) {
		super(context, resource, objects);
	}
}
