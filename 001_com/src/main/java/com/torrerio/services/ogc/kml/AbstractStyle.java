/*
 * Holds a color string and a color mode for the style subclasses; both are null until set, and the
 * setters store any value without checking it.
 */
package com.torrerio.services.ogc.kml;

public abstract class AbstractStyle {
    protected String color;
    protected ColorModeType colorMode;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ColorModeType getColorMode() {
        return colorMode;
    }

    public void setColorMode(ColorModeType value) {
        this.colorMode = value;
    }
}
