package com.rensalix.yelli.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensalix.yelli.pojo.MExtendedProfile;
import com.rensalix.yelli.pojo.MutualFriendData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the signed-in user's session in one SharedPreferences file. Every instance, whether made
 * with the constructor or getInstance, reads and writes the same file, so a value stored through
 * one is seen by all others at once.
 */
public class SessionManager {

    private static final String PREF_NAME = "YelliSession";

    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_FACEBOOK_ID = "facebookId";
    private static final String KEY_MATCHED_USER_FACEBOOK_ID = "matchedUserFacebookId";
    private static final String KEY_USER_PROFILE_NAME = "userProfileName";
    private static final String KEY_USER_AGE = "userAge";
    private static final String KEY_USER_SEX = "userSex";
    private static final String KEY_USER_ABOUT = "userAbout";
    private static final String KEY_USER_CITY = "userCity";
    private static final String KEY_USER_STATE = "userState";
    private static final String KEY_USER_COUNTRY = "userCountry";
    private static final String KEY_USER_EDUCATION = "userEducation";
    private static final String KEY_USER_DEGREE = "userDegree";
    private static final String KEY_USER_WORK = "userWork";
    private static final String KEY_USER_WORK_POSITION = "userWorkPosition";
    private static final String KEY_USER_PROFILE_PIC = "userProfilePic";
    private static final String KEY_COVER_PHOTO = "coverPhoto";
    private static final String KEY_USER_PROFILE_IMAGES = "userProfileImages";
    private static final String KEY_EXTENDED_PROFILE = "extendedProfile";
    private static final String KEY_LAST_MESSAGE = "lastMessage";
    private static final String KEY_LAST_MESSAGE_FACEBOOK_ID = "lastMessageFacebookId";
    private static final String KEY_LAST_MESSAGE_TIME = "lastMessageTime";
    private static final String KEY_LAST_UPDATE = "lastUpdate";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_IMAGE_INDEX = "imageIndex";
    private static final String KEY_IMAGE_INDEX_FOR_LIKE_DISLIKE = "imageIndexForLikeDislike";
    private static final String KEY_FIRST_SCREEN = "firstScreen";
    private static final String KEY_IMAGE_CHANGE = "imageChange";
    private static final String KEY_PROFILE_IMAGE_CHANGED = "profileImageChanged";
    private static final String KEY_RELOAD_PROFILE = "reloadProfile";
    private static final String KEY_FIRST_TIME_LOGIN = "firstTimeLogin";
    private static final String KEY_LOGIN_TUTORIAL = "firstTimeLoginTutorial";
    private static final String KEY_EDIT_PROFILE_TUTORIAL = "firstTimeEditProfileTutorial";
    private static final String KEY_VIEW_PROFILE_TUTORIAL = "firstTimeViewProfileTutorial";
    private static final String KEY_LIKE_TUTORIAL = "firstTimeLikeTutorial";
    private static final String KEY_DISLIKE_TUTORIAL = "firstTimeDislikeTutorial";
    private static final String KEY_MATCHED_TUTORIAL = "firstTimeMatchedTutorial";

    /**
     * The number of gallery slots; the profile picture and the cover photo are stored apart.
     */
    private static final int GALLERY_SLOTS = 5;

    private static SessionManager instance;
    private static MutualFriendData selectedMutualFriend;

    private SharedPreferences pref;
    private Gson gson = new Gson();

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The shared instance holds the application context, so it never keeps an Activity alive.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setSelectedMutualFriend(MutualFriendData mutualFriend) {
        selectedMutualFriend = mutualFriend;
    }

    /**
     * Clears every stored value. Afterwards getUserToken returns null and each tutorial flag is
     * back at its default.
     */
    public void logoutUser() {
        pref.edit().clear().commit();
    }

    public String getUserToken() {
        return pref.getString(KEY_USER_TOKEN, null);
    }

    public void setUserToken(String token) {
        pref.edit().putString(KEY_USER_TOKEN, token).commit();
    }

    public String getFacebookId() {
        return pref.getString(KEY_FACEBOOK_ID, null);
    }

    public void setFacebookId(String facebookId) {
        pref.edit().putString(KEY_FACEBOOK_ID, facebookId).commit();
    }

    public String getMatchedUserFacebookId() {
        return pref.getString(KEY_MATCHED_USER_FACEBOOK_ID, null);
    }

    public void setMatchedUserFacebookId(String facebookId) {
        pref.edit().putString(KEY_MATCHED_USER_FACEBOOK_ID, facebookId).commit();
    }

    public String getUserProfileName() {
        return pref.getString(KEY_USER_PROFILE_NAME, null);
    }

    public void setUserProfileName(String name) {
        pref.edit().putString(KEY_USER_PROFILE_NAME, name).commit();
    }

    /**
     * A String, because callers pass it straight to TextView.setText.
     */
    public String getUserAge() {
        return pref.getString(KEY_USER_AGE, null);
    }

    public void setUserAge(String age) {
        pref.edit().putString(KEY_USER_AGE, age).commit();
    }

    /**
     * "1" for male, "2" for female.
     */
    public String getUserSex() {
        return pref.getString(KEY_USER_SEX, null);
    }

    public void setUserSex(String sex) {
        pref.edit().putString(KEY_USER_SEX, sex).commit();
    }

    public String getUserAbout() {
        return pref.getString(KEY_USER_ABOUT, null);
    }

    public void setUserAbout(String about) {
        pref.edit().putString(KEY_USER_ABOUT, about).commit();
    }

    public String getUserCity() {
        return pref.getString(KEY_USER_CITY, null);
    }

    public void setUserCity(String city) {
        pref.edit().putString(KEY_USER_CITY, city).commit();
    }

    public String getUserState() {
        return pref.getString(KEY_USER_STATE, null);
    }

    public void setUserState(String state) {
        pref.edit().putString(KEY_USER_STATE, state).commit();
    }

    public String getUserCountry() {
        return pref.getString(KEY_USER_COUNTRY, null);
    }

    public void setUserCountry(String country) {
        pref.edit().putString(KEY_USER_COUNTRY, country).commit();
    }

    /**
     * The university or school name.
     */
    public String getUserEducation() {
        return pref.getString(KEY_USER_EDUCATION, null);
    }

    public void setUserEducation(String education) {
        pref.edit().putString(KEY_USER_EDUCATION, education).commit();
    }

    public String getUserDegree() {
        return pref.getString(KEY_USER_DEGREE, null);
    }

    public void setUserDegree(String degree) {
        pref.edit().putString(KEY_USER_DEGREE, degree).commit();
    }

    /**
     * The company name.
     */
    public String getUserWork() {
        return pref.getString(KEY_USER_WORK, null);
    }

    public void setUserWork(String work) {
        pref.edit().putString(KEY_USER_WORK, work).commit();
    }

    public String getUserWorkPosition() {
        return pref.getString(KEY_USER_WORK_POSITION, null);
    }

    public void setUserWorkPosition(String position) {
        pref.edit().putString(KEY_USER_WORK_POSITION, position).commit();
    }

    public String getUserProfilePic() {
        return pref.getString(KEY_USER_PROFILE_PIC, null);
    }

    public void setUserProfilePic(String url) {
        pref.edit().putString(KEY_USER_PROFILE_PIC, url).commit();
    }

    public String getCoverPhoto() {
        return pref.getString(KEY_COVER_PHOTO, null);
    }

    public void setCoverPhoto(String url) {
        pref.edit().putString(KEY_COVER_PHOTO, url).commit();
    }

    /**
     * Returns a new list of exactly five gallery slots, which the caller may change. An empty
     * slot is null, whether it was never stored or stored as "": ProfileFragment drops null
     * entries, and EditProfileActivity puts the profile picture before the slots and the cover
     * after them, so the cover always lands at index 6.
     */
    public List<String> getAllUserProfileImages() {
        List<String> images = new ArrayList<String>();
        String json = pref.getString(KEY_USER_PROFILE_IMAGES, null);
        if (json != null) {
            List<String> stored = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (stored != null) {
                images.addAll(stored);
            }
        }
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) != null && images.get(i).isEmpty()) {
                images.set(i, null);
            }
        }
        while (images.size() < GALLERY_SLOTS) {
            images.add(null);
        }
        return new ArrayList<String>(images.subList(0, GALLERY_SLOTS));
    }

    /**
     * Stores the gallery slots as a JSON array, in slot order.
     */
    public void setAllUserProfileImages(List<String> images) {
        pref.edit().putString(KEY_USER_PROFILE_IMAGES, gson.toJson(images)).commit();
    }

    /**
     * Null when none is cached, which makes ProfileFragment fetch it again.
     */
    public MExtendedProfile getExtendedProfile() {
        String json = pref.getString(KEY_EXTENDED_PROFILE, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, MExtendedProfile.class);
    }

    /**
     * A null profile removes the cached one.
     */
    public void setExtendedProfile(MExtendedProfile extendedProfile) {
        if (extendedProfile == null) {
            pref.edit().remove(KEY_EXTENDED_PROFILE).commit();
        } else {
            pref.edit().putString(KEY_EXTENDED_PROFILE, gson.toJson(extendedProfile)).commit();
        }
    }

    /**
     * Stores the latest chat message together with the match it belongs to and its time.
     */
    public void setLastMessage(String facebookId, String message, long time) {
        pref.edit()
                .putString(KEY_LAST_MESSAGE_FACEBOOK_ID, facebookId)
                .putString(KEY_LAST_MESSAGE, message)
                .putLong(KEY_LAST_MESSAGE_TIME, time)
                .commit();
    }

    /**
     * The last chat message stored for this match, or null when none is stored for it.
     */
    public String getLastMessage(String facebookId) {
        return isLastMessageOf(facebookId) ? pref.getString(KEY_LAST_MESSAGE, null) : null;
    }

    /**
     * The time of the last message stored for this match, or 0 when none is stored for it.
     */
    public long getLastMsgTime(String facebookId) {
        if (!isLastMessageOf(facebookId)) {
            return 0;
        }
        return pref.getLong(KEY_LAST_MESSAGE_TIME, 0);
    }

    private boolean isLastMessageOf(String facebookId) {
        String storedFacebookId = pref.getString(KEY_LAST_MESSAGE_FACEBOOK_ID, null);
        return storedFacebookId != null && storedFacebookId.equals(facebookId);
    }

    public void setLastUpdate(String gmtTime) {
        pref.edit().putString(KEY_LAST_UPDATE, gmtTime).commit();
    }

    public void setLat(double lat) {
        pref.edit().putString(KEY_LAT, String.valueOf(lat)).commit();
    }

    public void setLon(double lon) {
        pref.edit().putString(KEY_LON, String.valueOf(lon)).commit();
    }

    /**
     * The photo slot being added or replaced: 0 profile picture, 1-5 gallery, 6 cover.
     */
    public int getImageIndex() {
        return pref.getInt(KEY_IMAGE_INDEX, 0);
    }

    public void setImageIndex(int imageIndex) {
        pref.edit().putInt(KEY_IMAGE_INDEX, imageIndex).commit();
    }

    public void setImageIndexForLikeDislike(int imageIndex) {
        pref.edit().putInt(KEY_IMAGE_INDEX_FOR_LIKE_DISLIKE, imageIndex).commit();
    }

    public void setFirstScreen(boolean firstScreen) {
        pref.edit().putBoolean(KEY_FIRST_SCREEN, firstScreen).commit();
    }

    public boolean isImageChange() {
        return pref.getBoolean(KEY_IMAGE_CHANGE, false);
    }

    public void setIsImageChange(boolean imageChange) {
        pref.edit().putBoolean(KEY_IMAGE_CHANGE, imageChange).commit();
    }

    public boolean isProfileImageChanged() {
        return pref.getBoolean(KEY_PROFILE_IMAGE_CHANGED, false);
    }

    public void setIsProfileImageChanged(boolean profileImageChanged) {
        pref.edit().putBoolean(KEY_PROFILE_IMAGE_CHANGED, profileImageChanged).commit();
    }

    public boolean shouldReloadProfile() {
        return pref.getBoolean(KEY_RELOAD_PROFILE, false);
    }

    public void setShouldReloadProfile(boolean reloadProfile) {
        pref.edit().putBoolean(KEY_RELOAD_PROFILE, reloadProfile).commit();
    }

    /**
     * False until the sign-in screen stores the server's first-login answer.
     */
    public boolean isFirstTimeLogin() {
        return pref.getBoolean(KEY_FIRST_TIME_LOGIN, false);
    }

    public void setFirstTimeLogin(boolean firstTimeLogin) {
        pref.edit().putBoolean(KEY_FIRST_TIME_LOGIN, firstTimeLogin).commit();
    }

    // The tutorials below show only together with isFirstTimeLogin, so each starts true and is
    // set false once its tutorial has been shown or answered.

    public boolean shouldShowFirstTimeLoginTutorial() {
        return pref.getBoolean(KEY_LOGIN_TUTORIAL, true);
    }

    public void setShouldShowFirstTimeLoginTutorial(boolean show) {
        pref.edit().putBoolean(KEY_LOGIN_TUTORIAL, show).commit();
    }

    public boolean shouldShowFirstTimeEditProfileTutorial() {
        return pref.getBoolean(KEY_EDIT_PROFILE_TUTORIAL, true);
    }

    public void setShouldShowFirstTimeEditProfileTutorial(boolean show) {
        pref.edit().putBoolean(KEY_EDIT_PROFILE_TUTORIAL, show).commit();
    }

    public boolean shouldShowFirstTimeViewProfileTutorial() {
        return pref.getBoolean(KEY_VIEW_PROFILE_TUTORIAL, true);
    }

    public void setShouldShowFirstTimeViewProfileTutorial(boolean show) {
        pref.edit().putBoolean(KEY_VIEW_PROFILE_TUTORIAL, show).commit();
    }

    public boolean shouldShowFirstTimeLikeTutorial() {
        return pref.getBoolean(KEY_LIKE_TUTORIAL, true);
    }

    public void setShouldShowFirstTimeLikeTutorial(boolean show) {
        pref.edit().putBoolean(KEY_LIKE_TUTORIAL, show).commit();
    }

    public boolean shouldShowFirstTimeDislikeTutorial() {
        return pref.getBoolean(KEY_DISLIKE_TUTORIAL, true);
    }

    public void setShouldShowFirstTimeDislikeTutorial(boolean show) {
        pref.edit().putBoolean(KEY_DISLIKE_TUTORIAL, show).commit();
    }

    /**
     * -1 until the first match ever arrives, then 1 (show the tutorial), then 0 (shown).
     */
    public int shouldShowFirstTimeMatchedTutorial() {
        return pref.getInt(KEY_MATCHED_TUTORIAL, -1);
    }

    public void setShouldShowFirstTimeMatchedTutorial(int state) {
        pref.edit().putInt(KEY_MATCHED_TUTORIAL, state).commit();
    }
}
