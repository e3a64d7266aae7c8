package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * Creates a {@link DefaultUTFGridTileCache} on the given tile source; null when it cannot be opened.
 */
public class DefaultUTFGridTileCacheFactory<T extends TileSourceInfo> implements UTFGridTileCacheFactory<T> {

    @Override
    public UTFGridTileCache<T> newInstance(T cacheConfig) {
        // A null config throws, while a config that fails to open gives null. Callers must handle
        // both outcomes.
        if (cacheConfig == null) {
            throw new IllegalArgumentException();
        }
        DefaultUTFGridTileCache<T> tileCache = new DefaultUTFGridTileCache<T>();
        // Only a cache whose init succeeded is returned, so no caller ever gets a UTFGrid cache
        // that failed to open.
        return tileCache.init(cacheConfig) ? tileCache : null;
    }
}
