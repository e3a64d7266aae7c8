package com.torrerio.services.tilesource;

/**
 * Reads the tiles of a V5 map cache, as the loose-file and compact readers of package ugcv5 do.
 */
public interface UGCV5CacheReader {
    /**
     * The tile's image, or null when the cache holds none for it.
     */
    ImageTileInfo getTile(Tile tile);
}
