package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DataUnit extends com.torrerio.data.Enum {

	private DataUnit(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DataUnit Degree = new DataUnit(0, 0);
}
