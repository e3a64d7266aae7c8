package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class RangeMode3D extends com.torrerio.data.Enum {

	private RangeMode3D(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final RangeMode3D CUSTOMINTERVAL = new RangeMode3D(0, 0);

	public static final RangeMode3D EQUALINTERVAL = new RangeMode3D(1, 1);

	public static final RangeMode3D LOGARITHM = new RangeMode3D(2, 2);

	public static final RangeMode3D QUANTILE = new RangeMode3D(3, 3);

	public static final RangeMode3D SQUAREROOT = new RangeMode3D(4, 4);

	public static final RangeMode3D STDDEVIATION = new RangeMode3D(5, 5);
}
