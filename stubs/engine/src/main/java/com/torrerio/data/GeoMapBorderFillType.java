package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoMapBorderFillType extends Enum {

	private GeoMapBorderFillType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
