package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * Makes an image tile cache on the given tile source config.
 */
public interface ImageTileCacheFactory<T extends TileSourceInfo> {
    public ImageTileCache<T> newInstance(T cacheConfig);
}
