package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SpatialRelationType extends com.torrerio.data.Enum {

	private SpatialRelationType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
