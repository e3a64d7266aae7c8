package com.torrerio.services.components;

import java.io.Serializable;

/**
 * 影像组件配置：是否允许编辑影像集合（添加、删除影像）与是否提供影像文件下载。
 */
public class ImageConfig implements Serializable {
    private static final long serialVersionUID = -4557460117702851452L;
    /**
     * Both flags are primitives, so a new config allows neither editing nor download until they
     * are set.
     */
    private boolean editable;
    private boolean downloadable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }
}
