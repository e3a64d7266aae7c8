/*
 * Creates a TileCache for a given tile source description.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public interface TileCacheFactory<T extends TileSourceInfo> {

    public TileCache<T> newInstance(T tileSourceInfo);

}
