package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TileInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The worker-side store that buffers tiles and hands each full batch to the inner store.
 */
public class LocalTileStoreTest {

    /** A full batch of terrain tiles, stored in bulk, reaches the inner store whole. */
    @Test
    public void aBulkOfTerrainTilesIsWritten() throws Exception {
        final List<TileInfo<?>[]> written = new ArrayList<TileInfo<?>[]>();
        LocalTileStore store = new LocalTileStore();
        store.setDefaultTileStore(new DefaultTileStore() {
            @Override
            public void storeTiles(TileInfo<?>[] tileInfos) {
                written.add(tileInfos);
            }
        });
        TileInfo<?>[] tiles = new TileInfo<?>[LocalTileStore.MAX_COMMIT];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new TerrainTileInfo();
        }
        store.storeTiles(tiles);
        assertEquals(1, written.size());
        assertEquals(LocalTileStore.MAX_COMMIT, written.get(0).length);
    }
}
