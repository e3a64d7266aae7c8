package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MongoDB tile store through the tile source container, on a MongoDB server on loopback (an
 * in-memory one started by the test): an image tile put into a new tileset is read back, with the
 * tileset's version, after the store was disconnected and connected again.
 */
public class MongoDBStoreTest {

    private MongoServer server;
    private String address;

    @Before
    public void startServer() {
        // Each test binds a new in-memory backend, so every run starts on an empty server.
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port. The port actually bound is read back to build
        // the address.
        server.bind("127.0.0.1", 0);
        address = "127.0.0.1:" + server.getLocalAddress().getPort();
    }

    @After
    public void stopServer() {
        server.shutdownNow();
    }

    @Test
    public void imageTilePutIsReadBackAfterTheStoreIsConnectedAgain() throws Exception {
        MongoDBTilesourceInfo info = new MongoDBTilesourceInfo().serverAdresses(new String[] { address });

        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.tileFormat = OutputFormat.PNG;
        metaData.mapStatusHashCode = "1";
        metaData.originalPoint = new Point2D(-180, 90);
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        metaData.resolutions = new double[] { 0.703125 };
        metaData.scaleDenominators = new double[] { 2.95E8 };
        byte[] tileData = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        Tile tile = new Tile(1, 0, 0.703125, null);

        TilesetGetter getter = new TilesetGetter(info);
        ImageTileset tileset = (ImageTileset) getter.getTileset(metaData, true);
        assertNotNull(tileset);
        // The name is generated by the store. It is kept so the tileset can be looked up again
        // after reconnecting.
        String name = tileset.getName();
        tileset.put(new ImageTileInfo(tile, tileData));
        // Disposing the getter drops its connection. The second getter can only find the tileset
        // and tile through what reached the server.
        getter.dispose();

        getter = new TilesetGetter(info);
        try {
            ImageTileset reconnected = (ImageTileset) getter.getTileset(name);
            assertNotNull(reconnected);
            // The tileset's first version, stored beside its metadata, is read back too.
            assertEquals(1, reconnected.getVersions().size());
            assertEquals("V1", reconnected.getVersions().get(0).desc);
            assertArrayEquals(tileData, reconnected.get(tile).tileData);
            ImageTileInfo missing = reconnected.get(new Tile(0, 0, 0.703125, null));
            // A missing tile may come back as a null info or as an info with null data; either
            // passes.
            assertNull(missing == null ? null : missing.tileData);
        } finally {
            getter.dispose();
        }
    }
}
