package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ColorSpaceType extends Enum {

	private ColorSpaceType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ColorSpaceType RGB = new ColorSpaceType(0, 0);
}
