package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SVTiles tile store (vector tiles in an .svtiles SQLite file) through the tile source
 * container: a tile put into a new tileset is read back, with its geometry and attributes, after
 * the store was closed and opened again from its folder.
 */
public class SVTilesStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void vectorTilePutIsReadBackAfterTheStoreIsOpenedAgain() throws Exception {
        SVTilesTileSourceInfo info = new SVTilesTileSourceInfo();
        info.setOutputPath(folder.newFolder("svtiles").getAbsolutePath());
        // The points are x, y pixel pairs: (0, 0), (256, 128) and (511, 511), all inside a 512
        // pixel tile.
        int[] points = new int[] { 0, 0, 256, 128, 511, 511 };
        // Column 1, row 0 is the tile storeRoadTile writes, so this read must hit it.
        Tile tile = new Tile(1, 0, 0.703125, null);
        // Only the name is needed here. The database file path in the second slot is for other
        // callers.
        String name = storeRoadTile(info, 512, points)[0];

        TilesetGetter getter = new TilesetGetter(info);
        try {
            VectorTileset reopened = (VectorTileset) getter.getTileset(name);
            assertNotNull(reopened);
            VectorTileData read = reopened.get(tile).tileData;
            assertEquals(1, read.recordsets.length);
            assertEquals("road@world", read.recordsets[0].layerName);
            VectorFeature readFeature = read.recordsets[0].features[0];
            assertEquals(7, readFeature.id);
            assertArrayEquals(points, ((PixelGeometry) readFeature.geometry).points);
            assertEquals("ring road", readFeature.attributes.get("NAME"));
            // Tile (0, 0) was never put. It must come back as an info with null data, not as a
            // null info.
            assertNull(reopened.get(new Tile(0, 0, 0.703125, null)).tileData);
        } finally {
            getter.dispose();
        }
    }

    /**
     * A new tileset "roads" (one level: two tiles of 180 degrees, west and east, layer road@world
     * with the field NAME) in the SVTiles store of the info, holding the east tile: feature 7, a
     * line of the given pixel points named "ring road". The store is closed once the writer has
     * flushed the tile. Answers the tileset's name and its database file.
     */
    public static String[] storeRoadTile(SVTilesTileSourceInfo info, int tileSize, int[] points) throws Exception {
        VectorMetaData metaData = new VectorMetaData();
        metaData.mapName = "roads";
        metaData.tileWidth = tileSize;
        metaData.tileHeight = tileSize;
        metaData.mapStatusHashCode = "1";
        metaData.containAttributes = true;
        metaData.originalPoint = new Point2D(-180, 90);
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        metaData.resolutions = new double[] { 0.703125 };
        metaData.scaleDenominators = new double[] { 2.95E8 };
        // The layers of the tileset, as the vector tile job hands them over.
        VectorTileLayer layer = new VectorTileLayer();
        layer.name = "road@world";
        layer.fields = new String[] { "NAME" };
        metaData.layers = new VectorTileLayer[] { layer };

        PixelGeometry line = new PixelGeometry();
        line.type = GeometryType.LINE;
        line.points = points;
        // One part made of all three points. The part sizes must add up to the number of x, y
        // pairs.
        line.parts = new int[] { 3 };
        VectorFeature feature = new VectorFeature();
        feature.id = 7;
        feature.geometry = line;
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("NAME", "ring road");
        feature.attributes = attributes;
        VectorRecordSet recordSet = new VectorRecordSet();
        // The record set names the same layer as the metadata's layer, road@world, and the
        // read-back asserts that name.
        recordSet.layerName = "road@world";
        recordSet.features = new VectorFeature[] { feature };
        VectorTileData data = new VectorTileData();
        data.recordsets = new VectorRecordSet[] { recordSet };

        TilesetGetter getter = new TilesetGetter(info);
        VectorTileset tileset = (VectorTileset) getter.getTileset(metaData, true);
        assertNotNull(tileset);
        // The name and the database path are taken while the tileset is still open, before dispose
        // closes the store. The cast expects the SVTiles tileset to be a DatabaseFile.
        String[] answer = new String[] { tileset.getName(), ((DatabaseFile) tileset).getDatabaseFilePath() };
        tileset.put(new VectorTileInfo(new Tile(1, 0, 0.703125, null), data));
        // Closing the store waits for the writer to flush the queued tile.
        getter.dispose();
        return answer;
    }
}
