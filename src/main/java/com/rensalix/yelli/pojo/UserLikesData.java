package com.rensalix.yelli.pojo;

/**
 * A Facebook page both users like (getProfile's mutualLikes), or one entry of UserLikes.
 */
public class UserLikesData {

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
