package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * Creates a {@link DefaultVectorTileCache} on the given tile source; null when it cannot be opened.
 */
public class DefaultVectorTileCacheFactory<T extends TileSourceInfo> implements VectorTileCacheFactory<T> {

    @Override
    public VectorTileCache<T> newInstance(T cacheConfig) {
        // A null config throws, while a config that fails to open gives null. Callers must handle
        // both.
        if (cacheConfig == null) {
            throw new IllegalArgumentException();
        }
        DefaultVectorTileCache<T> tileCache = new DefaultVectorTileCache<T>();
        // The cache is returned only once init succeeds, so a caller never receives a failed
        // vector cache.
        return tileCache.init(cacheConfig) ? tileCache : null;
    }
}
