package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CellSizeType extends com.torrerio.data.Enum {

	private CellSizeType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CellSizeType MIN = new CellSizeType(0, 0);
}
