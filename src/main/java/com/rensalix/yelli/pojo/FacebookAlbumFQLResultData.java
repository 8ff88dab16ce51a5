/*
 * Gson target for a response holding two result sets. The JSON key fql_result_set1 binds to
 * imgList, which the getImageList/setImageList pair exposes, and fql_result_set binds to
 * albumList.
 */
package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FacebookAlbumFQLResultData {
    /**
     * Gson leaves either list null when its key is absent from the JSON.
     */
    @SerializedName("fql_result_set1")
    private ArrayList<FQLFirstSet> imgList;
    @SerializedName("fql_result_set")
    private ArrayList<FQLSecondResult> albumList;

    public ArrayList<FQLFirstSet> getImageList() {
        return imgList;
    }

    public void setImageList(ArrayList<FQLFirstSet> imageList) {
        this.imgList = imageList;
    }

    public ArrayList<FQLSecondResult> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<FQLSecondResult> albumList) {
        this.albumList = albumList;
    }

}
