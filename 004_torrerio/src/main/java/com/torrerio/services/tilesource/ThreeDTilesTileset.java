/*
 * Contract for a 3D Tiles tileset: look up one tile by name, and return the config file as bytes.
 */
package com.torrerio.services.tilesource;

public interface ThreeDTilesTileset extends Tileset<ThreeDTilesMetaData, TileInfo<?>> {
    
    ThreeDTilesTileInfo getTile(String tileName);
    
    byte[] getConfigFile();
}
