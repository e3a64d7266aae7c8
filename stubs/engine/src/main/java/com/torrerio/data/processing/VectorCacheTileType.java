package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class VectorCacheTileType extends com.torrerio.data.Enum {

	private VectorCacheTileType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final VectorCacheTileType Attribute = new VectorCacheTileType(0, 0);

	public static final VectorCacheTileType Geometry = new VectorCacheTileType(1, 1);

	public static final VectorCacheTileType value = new VectorCacheTileType(2, 2);
}
