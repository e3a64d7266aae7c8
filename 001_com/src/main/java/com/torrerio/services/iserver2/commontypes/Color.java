package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * An RGB color of the V2 model.
 */
class Color implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No range is checked; components are stored as given.
     */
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

    /**
     * Copies the three components; a null color throws NullPointerException.
     */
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
}
