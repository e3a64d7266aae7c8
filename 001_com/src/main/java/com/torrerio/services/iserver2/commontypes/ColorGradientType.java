package com.torrerio.services.iserver2.commontypes;

/**
 * The color gradients of the V2 model's default theme parameters; ConvertV2 maps each by name to
 * the components' ColorGradientType.
 */
class ColorGradientType extends Enum {
    private static final long serialVersionUID = 1L;
    /**
     * Values 0 to 4 follow this order. ConvertV2 maps the constants by name, so renaming one
     * breaks that mapping.
     */
    public static final ColorGradientType GREENORANGEVIOLET = new ColorGradientType(0);
    public static final ColorGradientType YELLOWRED = new ColorGradientType(1);
    public static final ColorGradientType YELLOWGREEN = new ColorGradientType(2);
    public static final ColorGradientType RAINBOW = new ColorGradientType(3);
    public static final ColorGradientType TERRAIN = new ColorGradientType(4);

    public ColorGradientType() {
    }

    private ColorGradientType(int value) {
        super(value);
    }
}
