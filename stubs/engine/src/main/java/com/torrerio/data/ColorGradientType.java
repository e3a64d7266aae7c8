package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ColorGradientType extends Enum {

	private ColorGradientType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ColorGradientType GREENORANGEVIOLET = new ColorGradientType(0, 0);

	public static final ColorGradientType RAINBOW = new ColorGradientType(1, 1);

	public static final ColorGradientType TERRAIN = new ColorGradientType(2, 2);

	public static final ColorGradientType YELLOWGREEN = new ColorGradientType(3, 3);

	public static final ColorGradientType YELLOWRED = new ColorGradientType(4, 4);
}
