/*
 * Holds a single isSilhouette flag with its getter and setter.
 */
package com.rensalix.yelli.pojo;

public class PictureType {
    boolean isSilhouette;

    public boolean isSilhouette() {
        return isSilhouette;
    }

    public void setSilhouette(boolean isSilhouette) {
        this.isSilhouette = isSilhouette;
    }

}
