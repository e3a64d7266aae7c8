/*
 * Describes a terrain tile source, built on the SMTiles source info. Both constructors set the
 * source type to TERRAIN. getType always reports TERRAIN, and setType rejects every other value
 * with IllegalArgumentException.
 */
package com.torrerio.services.tilesource;

public class TerrainTileSourceInfo extends SMTilesTileSourceInfo {
	private static final long serialVersionUID = 1L;

	public TerrainTileSourceInfo() {
		super();
		this.setSourceType(TileSourceType.TERRAIN);
	}

	public TerrainTileSourceInfo(String outputPath) {
		super(outputPath);
		this.setSourceType(TileSourceType.TERRAIN);
	}

	@Override
	public TileSourceType getType() {
		return TileSourceType.TERRAIN;
	}

	@Override
	public void setType(TileSourceType type) {
		if (TileSourceType.TERRAIN.equals(type)) {
			super.setSourceType(type);
		} else {
			throw new IllegalArgumentException();
		}
	}
}
