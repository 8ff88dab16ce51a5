/*
 * Holds the picture source for one grid item, as a local File, a URL string, or both; nothing here
 * requires either to be set.
 */
package com.rensalix.yelli.pojo;

import java.io.File;

public class GridViewData {
    private File filePath;
    private String picUrl;

    public File getFilePath() {
        return filePath;
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}
