package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TileSize extends com.torrerio.data.Enum {

	private TileSize(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TileSize SIZE1024 = new TileSize(0, 0);

	public static final TileSize SIZE128 = new TileSize(1, 1);

	public static final TileSize SIZE256 = new TileSize(2, 2);

	public static final TileSize SIZE512 = new TileSize(3, 3);

	public static final TileSize SIZE64 = new TileSize(4, 4);
}
