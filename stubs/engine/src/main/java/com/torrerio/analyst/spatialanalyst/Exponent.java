package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Exponent extends com.torrerio.data.Enum {

	private Exponent(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Exponent exp1 = new Exponent(0, 0);

	public static final Exponent exp2 = new Exponent(1, 1);
}
