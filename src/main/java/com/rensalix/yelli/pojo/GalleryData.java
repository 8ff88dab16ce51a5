package com.rensalix.yelli.pojo;

/**
 * One photo URL of a profile gallery, filled by hand from a profile's image list.
 */
public class GalleryData {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
