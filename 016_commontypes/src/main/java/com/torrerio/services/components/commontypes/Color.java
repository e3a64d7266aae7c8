package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An RGBA colour; each component is in [0,255], alpha 255 (opaque) by default.
 */
public class Color implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    public int red;

    public int green;

    public int blue;

    /**
     * Defaults to 255, so a colour built with no arguments or with three is opaque.
     */
    public int alpha = 255;

    public Color() {
    }

    public Color(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public Color(int red, int green, int blue, int alpha) {
        // Values are stored unchecked; callers keep each one in [0,255].
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Rejects null with a message from the commontypes resources rather than failing later on a
     * field read.
     */
    public Color(Color color) {
        if (color == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Color.class.getName()));
        }
        this.red = color.red;
        this.green = color.green;
        this.blue = color.blue;
        this.alpha = color.alpha;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Color)) {
            return false;
        }
        Color target = (Color) obj;
        // All four components count, so colours that differ only in alpha are not equal.
        return new EqualsBuilder().append(red, target.red).append(green, target.green).append(blue, target.blue).append(alpha, target.alpha)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1109, 1111).append(red).append(green).append(blue).append(alpha).toHashCode();
    }
}
