package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DataRGBMode extends com.torrerio.data.Enum {

	private DataRGBMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DataRGBMode RGB_0_1 = new DataRGBMode(0, 0);
}
