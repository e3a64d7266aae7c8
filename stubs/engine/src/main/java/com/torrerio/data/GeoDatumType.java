package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoDatumType extends Enum {

	private GeoDatumType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoDatumType DATUM_USER_DEFINED = new GeoDatumType(0, 0);
}
