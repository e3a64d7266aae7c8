package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CompressType extends com.torrerio.data.Enum {

	private CompressType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CompressType NONE = new CompressType(0, 0);

	public static final CompressType ZIP = new CompressType(1, 1);

	public static final CompressType value = new CompressType(2, 2);
}
