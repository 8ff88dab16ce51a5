package com.rensalix.yelli.pojo;

import java.util.ArrayList;

/**
 * One candidate card of findMatches. imageCount and sharedFriends are numbers sent as strings, and
 * the picture URL comes from the key pPic. Sex 1 is male, 2 female.
 */
public class MatchesData {

    private String fbId;
    private String firstName;
    private int age;
    private int sex;
    private String pPic;
    private String imageCount;
    private String sharedFriends;
    private ArrayList<YelliEducationData> education;
    private ArrayList<YelliWorkData> work;

    public String getFbId() {
        return fbId;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getpPic() {
        return pPic;
    }

    public String getImageCount() {
        return imageCount;
    }

    public String getSharedFriends() {
        return sharedFriends;
    }

    public ArrayList<YelliEducationData> getEducation() {
        return education;
    }

    public ArrayList<YelliWorkData> getWork() {
        return work;
    }

}
