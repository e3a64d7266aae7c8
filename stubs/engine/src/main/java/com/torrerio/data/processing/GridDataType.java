package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GridDataType extends com.torrerio.data.Enum {

	private GridDataType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GridDataType ASPECT = new GridDataType(0, 0);

	public static final GridDataType DEM = new GridDataType(1, 1);

	public static final GridDataType SLOPE = new GridDataType(2, 2);
}
