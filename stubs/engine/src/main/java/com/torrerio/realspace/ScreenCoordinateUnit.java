package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ScreenCoordinateUnit extends com.torrerio.data.Enum {

	private ScreenCoordinateUnit(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ScreenCoordinateUnit value = new ScreenCoordinateUnit(0, 0);
}
