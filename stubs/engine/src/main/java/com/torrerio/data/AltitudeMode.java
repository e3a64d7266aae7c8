package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class AltitudeMode extends Enum {

	private AltitudeMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final AltitudeMode ABSOLUTE = new AltitudeMode(0, 0);

	public static final AltitudeMode RELATIVE_TO_GROUND = new AltitudeMode(1, 1);
}
