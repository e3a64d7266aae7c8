package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoPrimeMeridianType extends Enum {

	private GeoPrimeMeridianType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoPrimeMeridianType PRIMEMERIDIAN_USER_DEFINED = new GeoPrimeMeridianType(0, 0);
}
