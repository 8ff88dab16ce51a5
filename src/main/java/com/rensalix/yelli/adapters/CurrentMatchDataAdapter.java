/*
 * Turns a list of CurrentMatchData items into rows of the matchedlistviewitem layout, each with
 * the matched user's image, name, last message and a count badge. getView inflates a row only when
 * the list has none to recycle. It caches the row's child views in a ViewHolder stored as the
 * row's tag, so later calls skip the lookups.
 */
package com.rensalix.yelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * Adapter holding matches data for a list of current matches.
 */
public class CurrentMatchDataAdapter extends ArrayAdapter<CurrentMatchData> {
    private LayoutInflater mInflater = null;

    public CurrentMatchDataAdapter(Context context, List<CurrentMatchData> objects) {
        super(context, R.layout.matchedlistviewitem, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public CurrentMatchData getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Holds one row's child views. One instance stays in each inflated row's tag for as long as
     * that row is recycled.
     */
    private class ViewHolder {
        CircleImageView userImage;
        TextView userName, lastMessage;
        TextView messageCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;

        if (row == null) {
            holder = new ViewHolder();
            row = mInflater.inflate(R.layout.matchedlistviewitem, parent, false);
            holder.userImage = (CircleImageView) row.findViewById(R.id.userimage);
            holder.userName = (TextView) row.findViewById(R.id.userName);
            holder.lastMessage = (TextView) row.findViewById(R.id.lastmessage);
            holder.messageCount = (TextView) row.findViewById(R.id.messageCount);
            row.setTag(holder);
        } else {
            // A recycled row is taken to come from this adapter, so its tag is the ViewHolder set
            // above; any other tag fails the cast.
            holder = (ViewHolder) row.getTag();
        }

        // Every field is rewritten on each call because a recycled row still shows the previous
        // item's values.
        holder.userName.setText(getItem(position).getUserName());
        holder.lastMessage.setText(getItem(position).getLastMessage());

        ImageLoader.getInstance().displayImage(getItem(position).getProfileImage(), holder.userImage);

        // A new match with no messages shows a visible but empty badge, and a count of 3 shows
        // "3". Any other case hides the badge but keeps its space. The text is cleared so a
        // recycled row doesn't show a stale number.
        if (getItem(position).getIsNewMatch() && getItem(position).getMessageCount() == 0) {
            holder.messageCount.setVisibility(View.VISIBLE);
            holder.messageCount.setText("");
        } else if (getItem(position).getMessageCount() > 0) {
            holder.messageCount.setVisibility(View.VISIBLE);
            holder.messageCount.setText("" + getItem(position).getMessageCount());
        } else {
            holder.messageCount.setVisibility(View.INVISIBLE);
            holder.messageCount.setText("");
        }
        return row;
    }
}
