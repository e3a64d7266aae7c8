package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SmoothMethod extends com.torrerio.data.Enum {

	private SmoothMethod(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SmoothMethod BSPLINE = new SmoothMethod(0, 0);

	public static final SmoothMethod POLISH = new SmoothMethod(1, 1);

	public static final SmoothMethod NONE = new SmoothMethod(2, 2);
}
