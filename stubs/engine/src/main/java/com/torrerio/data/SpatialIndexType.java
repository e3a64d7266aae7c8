package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SpatialIndexType extends Enum {

	private SpatialIndexType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SpatialIndexType RTREE = new SpatialIndexType(0, 0);
}
