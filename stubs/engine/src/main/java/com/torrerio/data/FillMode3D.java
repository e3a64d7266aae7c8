package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FillMode3D extends Enum {

	private FillMode3D(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FillMode3D FILL = new FillMode3D(0, 0);

	public static final FillMode3D LINE = new FillMode3D(1, 1);

	public static final FillMode3D LINE_AND_FILL = new FillMode3D(2, 2);
}
