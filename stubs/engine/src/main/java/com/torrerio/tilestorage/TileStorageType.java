package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TileStorageType extends com.torrerio.data.Enum {

	private TileStorageType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TileStorageType MONGO3D = new TileStorageType(0, 0);

	public static final TileStorageType MONGOOSG = new TileStorageType(1, 1);
}
