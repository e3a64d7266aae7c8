package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class StereoMode extends com.torrerio.data.Enum {

	private StereoMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final StereoMode ANAGLYPHIC = new StereoMode(0, 0);

	public static final StereoMode HORIZONTAL_SPLIT = new StereoMode(1, 1);

	public static final StereoMode QUAD_BUFFER = new StereoMode(2, 2);

	public static final StereoMode VERTICAL_SPLIT = new StereoMode(3, 3);

	public static final StereoMode value = new StereoMode(4, 4);
}
