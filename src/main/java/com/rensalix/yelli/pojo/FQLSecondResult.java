package com.rensalix.yelli.pojo;

/**
 * Element of the album list (fql_result_set) of FacebookAlbumFQLResultData: one album as the Graph
 * edge /me/albums gives it.
 */
public class FQLSecondResult {

    private String id;
    private String name;
    private int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

}
