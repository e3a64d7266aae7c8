package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoMapScaleType extends Enum {

	private GeoMapScaleType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
