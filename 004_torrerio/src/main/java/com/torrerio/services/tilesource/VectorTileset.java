package com.torrerio.services.tilesource;

/**
 * A tileset of vector tiles.
 */
public interface VectorTileset extends Tileset<VectorMetaData, VectorTileInfo> {
}
