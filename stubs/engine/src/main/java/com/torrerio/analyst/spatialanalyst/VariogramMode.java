package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class VariogramMode extends com.torrerio.data.Enum {

	private VariogramMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final VariogramMode EXPONENTIAL = new VariogramMode(0, 0);

	public static final VariogramMode GAUSSIAN = new VariogramMode(1, 1);

	public static final VariogramMode SPHERICAL = new VariogramMode(2, 2);
}
