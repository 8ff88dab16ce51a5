/*
 * Gson model of a profile, also the base of LoginData's answer. Field names are the JSON keys, and
 * a missing key leaves null for strings, arrays and lists and 0 for the ints, so callers check for
 * null before use.
 */
package com.rensalix.yelli.pojo;

import java.util.List;

/**
 * Another user's profile from getProfile. likedMe is the string "true" or "false", and images
 * holds the photo URLs in slot order.
 */
public class UserProfileData extends EntityResponseObject {

    private String firstName;
    private int age;
    private int sex;
    private String city;
    private String state;
    private String country;
    private String persDesc;
    private String profilePic;
    private String coverPic;
    /**
     * Text, not a boolean, so it is compared with "true"; any other value, null included, is not a
     * like.
     */
    private String likedMe;
    /**
     * Index follows the slot order; an empty slot in a login answer is "".
     */
    private String[] images;
    /**
     * Typed as MutualFriendData so the list can go straight into MutualFriendsAdapter.
     */
    private List<MutualFriendData> mutualFriends;
    private List<UserLikesData> mutualLikes;
    private List<YelliEducationData> education;
    private List<YelliWorkData> work;

    public String getFirstName() {
        return firstName;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPersDesc() {
        return persDesc;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getLikedMe() {
        return likedMe;
    }

    public String[] getImages() {
        return images;
    }

    public List<MutualFriendData> getMutualFriends() {
        return mutualFriends;
    }

    public List<UserLikesData> getMutualLikes() {
        return mutualLikes;
    }

    public List<YelliEducationData> getEducation() {
        return education;
    }

    public List<YelliWorkData> getWork() {
        return work;
    }

}
