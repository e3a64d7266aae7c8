package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoSpheroidType extends Enum {

	private GeoSpheroidType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoSpheroidType SPHEROID_USER_DEFINED = new GeoSpheroidType(0, 0);
}
