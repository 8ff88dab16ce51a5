/*
 * Gson target whose JSON array under the key data binds to userLikesDataList.
 */
package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserLikes {
    /**
     * The list stays null when the data key is missing, so callers must check it before iterating.
     */
    @SerializedName("data")
    ArrayList<UserLikesData> userLikesDataList;

    public ArrayList<UserLikesData> getUserLikesDataList() {
        return userLikesDataList;
    }

    public void setUserLikesDataList(ArrayList<UserLikesData> userLikesDataList) {
        this.userLikesDataList = userLikesDataList;
    }

}
