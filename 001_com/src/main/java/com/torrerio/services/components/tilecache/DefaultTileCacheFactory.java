/*
 * Creates a DefaultTileCache and returns it only when init succeeds, and null otherwise; a null
 * argument throws IllegalArgumentException.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public class DefaultTileCacheFactory<T extends TileSourceInfo> implements TileCacheFactory<T> {

    @Override
    public TileCache<T> newInstance(T tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        DefaultTileCache<T> tileCache = new DefaultTileCache<T>();
        return tileCache.init(tileSourceInfo) ? tileCache : null;
    }

}
