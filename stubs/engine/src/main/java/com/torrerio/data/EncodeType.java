package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class EncodeType extends Enum {

	private EncodeType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final EncodeType DCT = new EncodeType(0, 0);

	public static final EncodeType LZW = new EncodeType(1, 1);

	public static final EncodeType NONE = new EncodeType(2, 2);

	public static final EncodeType SGL = new EncodeType(3, 3);

	public static final EncodeType getUGCValue = new EncodeType(4, 4);

	public static final EncodeType value = new EncodeType(5, 5);
}
