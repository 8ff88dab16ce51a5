package com.rensalix.yelli.pojo;

/**
 * Element of the image list (fql_result_set1) of FacebookAlbumFQLResultData: one photo of an album
 * as the Graph edge /<albumId>/photos gives it. picture is the thumbnail, source the full image.
 */
public class FQLFirstSet {

    private String picture;
    private String source;

    public String getPicture() {
        return picture;
    }

    public String getSource() {
        return source;
    }

}
