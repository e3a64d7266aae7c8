package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoMapGridLineType extends Enum {

	private GeoMapGridLineType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
