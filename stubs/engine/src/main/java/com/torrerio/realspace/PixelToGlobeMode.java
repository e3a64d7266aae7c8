package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PixelToGlobeMode extends com.torrerio.data.Enum {

	private PixelToGlobeMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final PixelToGlobeMode value = new PixelToGlobeMode(0, 0);
}
