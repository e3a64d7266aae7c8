package com.torrerio.services.tilesource;

/**
 * A tileset of UTFGrid tiles.
 */
public interface UTFGridTileset extends Tileset<UTFGridMetaData, UTFGridTileInfo> {
}
