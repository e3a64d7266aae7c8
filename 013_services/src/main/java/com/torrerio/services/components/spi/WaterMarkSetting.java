package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Color;

import java.io.Serializable;

/**
 * The watermark a tiled map provider draws on a share of its images: an image (with its opacity)
 * or a text (with its font), at a position in the image.
 */
public class WaterMarkSetting implements Serializable {
    /**
     * This stays fixed, so adding fields keeps older serialized settings readable. Removing or
     * retyping a field does not.
     */
    private static final long serialVersionUID = 1L;

    private String imageUrl;

    /**
     * This is boxed, so an unset opacity stays null rather than reading as 0.
     */
    private Float imageAlpha;

    private String txtContent;

    private Color fontColor;

    /**
     * fontSize, xIndex and yIndex are ints and read as 0 when never set.
     */
    private int fontSize;

    private String fontStyle;

    private int xIndex;

    private int yIndex;

    /** Percentage (0 - 99) of the images that get the watermark; 0 stands for 25. */
    private int random;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(Float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public String getTxtContent() {
        return txtContent;
    }

    public void setTxtContent(String txtContent) {
        this.txtContent = txtContent;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * The lower-case x keeps the bean property name xIndex. A getter named getXIndex would be seen
     * as property XIndex by bean introspection.
     */
    public int getxIndex() {
        return xIndex;
    }

    public void setxIndex(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getyIndex() {
        return yIndex;
    }

    public void setyIndex(int yIndex) {
        this.yIndex = yIndex;
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }
}
