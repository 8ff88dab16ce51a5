package com.rensalix.yelli.pojo;

/**
 * A Facebook friend both users share (getProfile's mutualFriends): like a shared page, an id, a
 * name and a picture.
 */
public class MutualFriendData extends UserLikesData {

}
