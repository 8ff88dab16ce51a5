package com.rensalix.yelli.pojo;

/**
 * A Facebook friend both users share (getProfile's mutualFriends).
 */
public class MutualFriendData {

    private String id;
    private String name;
    private String picUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

}
