package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ChamferStyle extends com.torrerio.data.Enum {

	private ChamferStyle(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ChamferStyle SOBC_CIRCLE_ARC = new ChamferStyle(0, 0);
}
