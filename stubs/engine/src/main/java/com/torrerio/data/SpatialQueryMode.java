package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SpatialQueryMode extends Enum {

	private SpatialQueryMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SpatialQueryMode DISJOINT = new SpatialQueryMode(0, 0);

	public static final SpatialQueryMode INTERSECT = new SpatialQueryMode(1, 1);

	public static final SpatialQueryMode NONE = new SpatialQueryMode(2, 2);

	public static final SpatialQueryMode getUGCValue = new SpatialQueryMode(3, 3);
}
