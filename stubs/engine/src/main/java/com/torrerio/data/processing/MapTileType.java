package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MapTileType extends com.torrerio.data.Enum {

	private MapTileType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
