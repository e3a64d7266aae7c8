package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MapTilingMode extends com.torrerio.data.Enum {

	private MapTilingMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final MapTilingMode GLOBAL = new MapTilingMode(0, 0);

	public static final MapTilingMode LOCAL = new MapTilingMode(1, 1);
}
