package com.rensalix.yelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.pojo.AccountStatusData;

/*
 * Adapter holding the left drawer entries. The order is the one MainActivity's click listener
 * expects: 0 Home, 1 Profile, 2 Settings, 3 Invite, 4 Logout.
 */
public class DrawerListAdapter extends ArrayAdapter<String> {
    private static final String[] DRAWER_ITEMS = { "Home", "Profile", "Settings", "Invite", "Logout" };
    private static final String ACCOUNT_WARNING = "Your account needs attention. Please review your profile.";
    private LayoutInflater mInflater = null;
    /**
     * Null until showWarningView; then the first row shows it above its title.
     */
    private String warningMessage = null;

    public DrawerListAdapter(Context context) {
        super(context, R.layout.drawer_list_item, DRAWER_ITEMS);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * MainActivity calls this only for account status 0 or 4; the warning stays once shown.
     */
    public void showWarningView(AccountStatusData accountStatus) {
        warningMessage = ACCOUNT_WARNING;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView title, warning;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;

        if (row == null) {
            holder = new ViewHolder();
            row = mInflater.inflate(R.layout.drawer_list_item, parent, false);
            holder.title = (TextView) row.findViewById(R.id.tv_drawer_title);
            holder.warning = (TextView) row.findViewById(R.id.tv_drawer_warning);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.title.setText(getItem(position));
        // Recycled rows may come from the first row, so the warning is set for every position.
        if (position == 0 && warningMessage != null) {
            holder.warning.setVisibility(View.VISIBLE);
            holder.warning.setText(warningMessage);
        } else {
            holder.warning.setVisibility(View.GONE);
        }
        return row;
    }
}
