/*
 * Seven constants, each passing one number as both Enum values.
 */
package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class RangeMode extends com.torrerio.data.Enum {

	private RangeMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final RangeMode CUSTOMINTERVAL = new RangeMode(0, 0);

	public static final RangeMode EQUALINTERVAL = new RangeMode(1, 1);

	public static final RangeMode LOGARITHM = new RangeMode(2, 2);

	public static final RangeMode NONE = new RangeMode(3, 3);

	public static final RangeMode QUANTILE = new RangeMode(4, 4);

	public static final RangeMode SQUAREROOT = new RangeMode(5, 5);

	public static final RangeMode STDDEVIATION = new RangeMode(6, 6);
}
