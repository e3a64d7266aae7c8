package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TerrainCacheType extends com.torrerio.data.Enum {

	private TerrainCacheType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TerrainCacheType MULTITIN = new TerrainCacheType(0, 0);
}
