package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PyramidResampleType extends Enum {

	private PyramidResampleType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final PyramidResampleType getUGCValue = new PyramidResampleType(0, 0);
}
