/*
 * Describes an image of one solid colour: a packed RGB pixel, the size, a format string and an
 * alpha flag. Both constructors go through doSet, and the colour getters unpack the stored pixel
 * on each call.
 */
package com.torrerio.services.components.commontypes;

import java.awt.Color;

/**
 * 纯色图的信息
 * 
 */
public class PureColorInfo {

    public int rgb = -1;

    public int width;

    public int height;

    public String format;

    public boolean hasAlpha = false;

    public PureColorInfo(PureColorInfo pureColorInfo) {
        // A null source raises IllegalArgumentException rather than a NullPointerException.
        if (null == pureColorInfo) {
            throw new IllegalArgumentException("pureColorInfo null");
        }
        doSet(pureColorInfo.rgb, pureColorInfo.width, pureColorInfo.height, pureColorInfo.format,
                pureColorInfo.hasAlpha);
    }

    public PureColorInfo(int pixel, int width, int height, String format, boolean hasAlpha) {
        doSet(pixel, width, height, format, hasAlpha);
    }

    public void doSet(int pixel, int width, int height, String format, boolean hasAlpha) {
        this.rgb = pixel;
        this.width = width;
        this.height = height;
        this.format = format;
        this.hasAlpha = hasAlpha;
    }

    /**
     * Reads bits 16-23 of rgb; for 0x00FF8040 red is 255, green 128 (bits 8-15) and blue 64 (bits
     * 0-7). The alpha byte is ignored.
     */
    public int getRed() {
        Color color = new Color(rgb);
        return color.getRed();
    }

    public int getGreen() {
        Color color = new Color(rgb);
        return color.getGreen();
    }

    public int getBlue() {
        Color color = new Color(rgb);
        return color.getBlue();
    }
}
