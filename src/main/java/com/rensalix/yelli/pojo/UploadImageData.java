package com.rensalix.yelli.pojo;

/**
 * Answer to uploadImage: the URL the stored photo is served at.
 */
public class UploadImageData extends EntityResponseObject {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

}
