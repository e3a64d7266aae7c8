package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Color;

/**
 * Converts between the server's colour type and java.awt.Color, the colour the engine's styles,
 * themes and layers take. A null colour converts to null.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Alpha is carried across in both directions. java.awt.Color throws IllegalArgumentException
     * for components outside 0 to 255.
     */
    public static Color from(java.awt.Color color) {
        if (color == null) {
            return null;
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static java.awt.Color toSystemColor(Color color) {
        if (color == null) {
            return null;
        }
        return new java.awt.Color(color.red, color.green, color.blue, color.alpha);
    }
}
