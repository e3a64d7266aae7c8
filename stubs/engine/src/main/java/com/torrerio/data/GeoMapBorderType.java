package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoMapBorderType extends Enum {

	private GeoMapBorderType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
