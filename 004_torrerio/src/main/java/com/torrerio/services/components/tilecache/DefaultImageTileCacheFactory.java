package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * Creates a {@link DefaultImageTileCache} on the given tile source; null when it cannot be opened.
 */
public class DefaultImageTileCacheFactory<T extends TileSourceInfo> implements ImageTileCacheFactory<T> {

    @Override
    public ImageTileCache<T> newInstance(T cacheConfig) {
        // A null config is refused with an exception, while a config that fails to open gives
        // null. Callers must handle both.
        if (cacheConfig == null) {
            throw new IllegalArgumentException();
        }
        DefaultImageTileCache<T> tileCache = new DefaultImageTileCache<T>();
        // The cache is returned only once init succeeds, so a caller never receives one that
        // failed to open.
        return tileCache.init(cacheConfig) ? tileCache : null;
    }
}
