package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BoundsType extends com.torrerio.data.Enum {

	private BoundsType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final BoundsType INTERSECTION = new BoundsType(0, 0);
}
