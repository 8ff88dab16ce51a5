/*
 * Binds shared pages or friends to gallery items, each with a picture and a name. Each row is
 * inflated from the layout given to the constructor, and a ViewHolder kept in the row's tag saves
 * the two view lookups when rows are recycled. The constructor accepts lists of any UserLikesData
 * subtype, which lets MutualFriendsAdapter pass its MutualFriendData list unchanged.
 */
package com.rensalix.yelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.pojo.UserLikesData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
 * Adapter holding the pages (or, through MutualFriendsAdapter, the friends) a profile and the user
 * share, for the horizontal gallery: picture and name.
 */
public class MutualLikesAdapter extends ArrayAdapter<UserLikesData> {
    private LayoutInflater mInflater = null;
    private int mResource;

    public MutualLikesAdapter(Context context, int resource, List<? extends UserLikesData> objects) {
        // Copying turns the List<? extends UserLikesData> into the List<UserLikesData>
        // ArrayAdapter needs, and later changes to the caller's list do not reach the adapter.
        super(context, resource, new ArrayList<UserLikesData>(objects));
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder {
        ImageView imageview;
        TextView textview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;

        if (row == null) {
            holder = new ViewHolder();
            // The layout must contain iv_gallery_image and tv_gallery_name, otherwise the lookups
            // return null and binding fails.
            row = mInflater.inflate(mResource, parent, false);
            holder.imageview = (ImageView) row.findViewById(R.id.iv_gallery_image);
            holder.textview = (TextView) row.findViewById(R.id.tv_gallery_name);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.textview.setText(getItem(position).getName());
        // Called on every bind, recycled rows included, so a reused row loads the picture of its
        // new position.
        ImageLoader.getInstance().displayImage(getItem(position).getPicUrl(), holder.imageview);
        return row;
    }
}
