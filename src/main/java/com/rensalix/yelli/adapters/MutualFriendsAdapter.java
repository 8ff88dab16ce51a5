package com.rensalix.yelli.adapters;

import android.content.Context;

import com.rensalix.yelli.pojo.MutualFriendData;

import java.util.List;

/*
 * Adapter holding the friends a profile and the user share for the horizontal gallery: picture and name.
 */
public class MutualFriendsAdapter extends MutualLikesAdapter {

    public MutualFriendsAdapter(Context context, int resource, List<MutualFriendData> objects) {
        super(context, resource, objects);
    }
}
