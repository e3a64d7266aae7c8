package com.torrerio.services.components.tilecache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.TileSourceInfo;

import org.junit.Test;

/**
 * The map component's vector tile cache (DefaultVectorTileCache, as DefaultVectorTileCacheFactory
 * makes it): its tilesets hold vector tiles only.
 */
public class DefaultVectorTileCacheTest {

    @Test
    public void supportsVectorTilesOnly() {
        DefaultVectorTileCache<TileSourceInfo> cache = new DefaultVectorTileCache<TileSourceInfo>();
        assertTrue(cache.support(TileType.Vector));
        assertFalse(cache.support(TileType.Image));
        assertFalse(cache.support(TileType.MVTTile));
    }
}
