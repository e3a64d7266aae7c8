package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class InternalImageType extends com.torrerio.data.Enum {

	private InternalImageType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final InternalImageType BMP = new InternalImageType(0, 0);

	public static final InternalImageType EPS = new InternalImageType(1, 1);

	public static final InternalImageType GIF = new InternalImageType(2, 2);

	public static final InternalImageType JPG = new InternalImageType(3, 3);

	public static final InternalImageType PNG = new InternalImageType(4, 4);
}
