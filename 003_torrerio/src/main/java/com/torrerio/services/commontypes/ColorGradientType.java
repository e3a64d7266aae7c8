package com.torrerio.services.commontypes;

/**
 * 颜色渐变类型。
 */
public class ColorGradientType extends Enum {

    /**
     * Numbered from 0. The private constructor is reachable only through these constants.
     */
    public static final ColorGradientType GREENORANGEVIOLET = new ColorGradientType(0);
    public static final ColorGradientType YELLOWRED = new ColorGradientType(1);

    public ColorGradientType() {
    }

    private ColorGradientType(int value) {
        super(value);
    }
}
