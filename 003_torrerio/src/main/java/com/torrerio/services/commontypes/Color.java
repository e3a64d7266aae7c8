package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 颜色，由红、绿、蓝三个分量（0-255）组成。
 */
public class Color implements Serializable {
    private static final long serialVersionUID = 1L;

    public int red;

    public int green;

    public int blue;

    public Color() {
    }

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color(Color color) {
        this(color.red, color.green, color.blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Unpacks a color stored as one integer, 0xRRGGBB.
     */
    public static Color intColorToColor(int color) {
        // Each channel is masked to 0-255, so bits above 23 are ignored; e.g. 0x12FF80 gives (18,
        // 255, 128).
        return new Color((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }

    /**
     * Null maps to null in both directions. java.awt.Color rejects channels outside 0-255.
     */
    public static java.awt.Color servicesColorToSysColor(Color color) {
        return color == null ? null : new java.awt.Color(color.red, color.green, color.blue);
    }

    public static Color sysColorToServicesColor(java.awt.Color color) {
        return color == null ? null : new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Color)) {
            return false;
        }
        Color other = (Color) obj;
        return red == other.red && green == other.green && blue == other.blue;
    }

    public int hashCode() {
        // Packs the channels back as 0xRRGGBB, the inverse of intColorToColor for channels in
        // 0-255.
        return (red << 16) | (green << 8) | blue;
    }
}
