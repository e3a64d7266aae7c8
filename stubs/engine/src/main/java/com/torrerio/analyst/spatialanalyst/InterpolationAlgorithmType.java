package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class InterpolationAlgorithmType extends com.torrerio.data.Enum {

	private InterpolationAlgorithmType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final InterpolationAlgorithmType KRIGING = new InterpolationAlgorithmType(0, 0);

	public static final InterpolationAlgorithmType SimpleKRIGING = new InterpolationAlgorithmType(1, 1);

	public static final InterpolationAlgorithmType UniversalKRIGING = new InterpolationAlgorithmType(2, 2);
}
