package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MapCacheVersion extends com.torrerio.data.Enum {

	private MapCacheVersion(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final MapCacheVersion VERSION_10 = new MapCacheVersion(0, 0);

	public static final MapCacheVersion VERSION_31 = new MapCacheVersion(1, 1);

	public static final MapCacheVersion VERSION_40 = new MapCacheVersion(2, 2);

	public static final MapCacheVersion VERSION_50 = new MapCacheVersion(3, 3);
}
