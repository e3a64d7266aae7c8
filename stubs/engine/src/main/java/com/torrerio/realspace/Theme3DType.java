package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Theme3DType extends com.torrerio.data.Enum {

	private Theme3DType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Theme3DType CUSTOM = new Theme3DType(0, 0);

	public static final Theme3DType GRAPH3D = new Theme3DType(1, 1);

	public static final Theme3DType LABEL3D = new Theme3DType(2, 2);

	public static final Theme3DType RANGE3D = new Theme3DType(3, 3);

	public static final Theme3DType UNIQUE3D = new Theme3DType(4, 4);
}
