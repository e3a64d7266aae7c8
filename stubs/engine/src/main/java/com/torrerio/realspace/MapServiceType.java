package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MapServiceType extends com.torrerio.data.Enum {

	private MapServiceType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
