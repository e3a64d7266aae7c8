package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TerrainInterpolateType extends com.torrerio.data.Enum {

	/**
	 * This stub declares no constants, so code compiled against it can pass only null where a
	 * TerrainInterpolateType is expected.
	 */
	private TerrainInterpolateType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
