package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SMTiles tile store (not in standard MBTiles mode) with a tileset on the Web Mercator levels:
 * clearing a region removes the tiles of that region and keeps the others.
 */
public class SMTilesStoreTest {

    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clearingARegionRemovesItsTilesAndKeepsTheOthers() throws Exception {
        // Level 1: 2 x 2 tiles over the world.
        double resolution = HALF_WORLD / 256;
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.tileFormat = OutputFormat.PNG;
        metaData.mapStatusHashCode = "1";
        metaData.originalPoint = new Point2D(-HALF_WORLD, HALF_WORLD);
        metaData.bounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        metaData.resolutions = new double[] { resolution };
        metaData.scaleDenominators = new double[] { resolution / 0.0254 * 96 };
        TilesetGetter getter = new TilesetGetter(new SMTilesTileSourceInfo(folder.newFolder("smtiles").getAbsolutePath()));
        try {
            ImageTileset tileset = (ImageTileset) getter.getTileset(metaData, true);
            byte[] northWest = { 1, 0, 0 };
            byte[] southWest = { 1, 0, 1 };
            tileset.put(new ImageTileInfo(new Tile(0, 0, resolution, null), northWest));
            tileset.put(new ImageTileInfo(new Tile(0, 1, resolution, null), southWest));
            // The store writes on a writer thread of its own.
            long deadline = System.currentTimeMillis() + 10000;
            while (isEmpty(tileset.get(new Tile(0, 1, resolution, null))) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertArrayEquals(northWest, tileset.get(new Tile(0, 0, resolution, null)).tileData);

            // The north-west quarter, a little inside its edges.
            tileset.clear(new Rectangle2D(-HALF_WORLD + 1, 1, -1, HALF_WORLD - 1));
            deadline = System.currentTimeMillis() + 10000;
            while (!isEmpty(tileset.get(new Tile(0, 0, resolution, null))) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertTrue(isEmpty(tileset.get(new Tile(0, 0, resolution, null))));
            assertArrayEquals(southWest, tileset.get(new Tile(0, 1, resolution, null)).tileData);
        } finally {
            getter.dispose();
        }
    }

    private static boolean isEmpty(ImageTileInfo tile) {
        return tile == null || tile.tileData == null || tile.tileData.length == 0;
    }
}
