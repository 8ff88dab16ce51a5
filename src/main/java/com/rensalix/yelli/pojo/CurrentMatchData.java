/*
 * Gson model of the current match, with the error envelope inherited from EntityResponseObject.
 * Only messageCount, lastMessage and isNewMatch have setters, so the app can change the unread
 * count, last message and new-match mark locally after loading, while every other value stays as
 * the server sent it.
 */
package com.rensalix.yelli.pojo;

/**
 * The current mutual match from getProfileMatches. errFlag 1 with errNum 51 means there is none.
 * messageCount is the number of unread messages from the match.
 */
public class CurrentMatchData extends EntityResponseObject {

    /**
     * Field names are the JSON keys Gson matches, so renaming one stops it from being filled; a
     * missing key leaves null, 0 or false.
     */
    private String facebookId;
    private String userName;
    private String profileImage;
    private String coverImage;
    private int age;
    private String city;
    private String state;
    private String country;
    private String relationshipStatus;
    private int messageCount;
    private String lastMessage;
    private boolean isNewMatch;
    private boolean isFirstMatchEver;

    public String getFacebookId() {
        return facebookId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getAge() {
        return age;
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

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Gson fills the field by its name isNewMatch, not through this getter.
     */
    public boolean getIsNewMatch() {
        return isNewMatch;
    }

    public void setIsNewMatch(boolean isNewMatch) {
        this.isNewMatch = isNewMatch;
    }

    public boolean getIsFirstMatchEver() {
        return isFirstMatchEver;
    }

}
