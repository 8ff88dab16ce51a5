package com.rensalix.yelli.pojo;

import java.util.List;

/**
 * Answer to login: the session token and the user's own profile. images holds the five gallery
 * slots, "" for an empty one. isFirstLogin is true on the user's first sign-in ever.
 */
public class LoginData extends EntityResponseObject {

    private String token;
    private String fbId;
    private String firstName;
    private int age;
    private int sex;
    private String persDesc;
    private String city;
    private String state;
    private String country;
    private List<YelliEducationData> education;
    private List<YelliWorkData> work;
    private String profilePic;
    private String coverPic;
    private String[] images;
    private boolean isFirstLogin;

    public String getToken() {
        return token;
    }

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

    public String getPersDesc() {
        return persDesc;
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

    public List<YelliEducationData> getEducation() {
        return education;
    }

    public List<YelliWorkData> getWork() {
        return work;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String[] getImages() {
        return images;
    }

    public boolean getIsFirstLogin() {
        return isFirstLogin;
    }

}
