/*
 * Contract for a terrain tileset: fetch one terrain tile for a realspace request, and return the
 * cache configuration as bytes.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.RealspaceDataParam;

public interface TerrainTileset extends Tileset<TerrainMetaData, TileInfo<?>> {

    TerrainTileInfo getTile(RealspaceDataParam param);

    byte[] getConfig();

}
