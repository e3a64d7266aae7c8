package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SlopeType extends com.torrerio.data.Enum {

	private SlopeType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SlopeType DEGREE = new SlopeType(0, 0);
}
