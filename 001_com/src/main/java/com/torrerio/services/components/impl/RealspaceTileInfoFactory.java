/*
 * Maps a tile type to a new tile info object for byte-array tiles. RealspaceImage and Terrain each
 * get their own class, and every other type, including null, yields null.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TileInfo;

class RealspaceTileInfoFactory {
	@SuppressWarnings({ "unchecked", "rawtypes" })
    public static TileInfo<byte[]> generateTileInfo(TileType type) {
		if (type == TileType.RealspaceImage) {
			return (TileInfo) new RealspaceImageTileInfo();
		} else if (type == TileType.Terrain){
			return (TileInfo) new TerrainTileInfo();
		} else {
			return null;
		}
	} 
}
