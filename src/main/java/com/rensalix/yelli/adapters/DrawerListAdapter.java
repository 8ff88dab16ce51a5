package com.rensalix.yelli.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rensalix.yelli.pojo.AccountStatusData;

public class DrawerListAdapter extends ArrayAdapter<String> {

	public DrawerListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public void showWarningView(AccountStatusData accountStatus) {
	}
}
