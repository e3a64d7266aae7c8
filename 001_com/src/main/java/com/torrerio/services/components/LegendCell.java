package com.torrerio.services.components;

import java.io.Serializable;

/**
 * 图例项：标签与其图例图片（base64 数据或地址、类型、宽高）。
 */
public class LegendCell implements Serializable {
    private static final long serialVersionUID = 1794409474536553092L;
    private String label;
    /**
     * This class requires neither imageData nor url; both can be set or both left null.
     */
    private String imageData;
    private String url;
    private String contentType;
    /**
     * width and height are ints and read 0 until set.
     */
    private int width;
    private int height;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
