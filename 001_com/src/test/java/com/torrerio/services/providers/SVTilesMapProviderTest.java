package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SVTiles map provider, built by the server's ServiceBeanBuilder over an .svtiles file that the
 * SVTiles tile store wrote: the map is named after the tileset, and the vector tile of a view is
 * the stored tile of that place, its features without attributes unless asked for.
 */
public class SVTilesMapProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void vectorTilesOfAViewAreTheStoredTiles() throws Exception {
        SVTilesTileSourceInfo info = new SVTilesTileSourceInfo();
        info.setOutputPath(folder.newFolder("svtiles").getAbsolutePath());
        VectorMetaData metaData = new VectorMetaData();
        metaData.mapName = "roads";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.mapStatusHashCode = "1";
        metaData.containAttributes = true;
        metaData.originalPoint = new Point2D(-180, 90);
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        // One level: two tiles of 180 degrees, west and east.
        metaData.resolutions = new double[] { 0.703125 };
        metaData.scaleDenominators = new double[] { 2.95E8 };
        VectorTileLayer layer = new VectorTileLayer();
        layer.name = "road@world";
        layer.fields = new String[] { "NAME" };
        metaData.layers = new VectorTileLayer[] { layer };

        PixelGeometry line = new PixelGeometry();
        line.type = GeometryType.LINE;
        line.points = new int[] { 0, 0, 128, 64, 255, 255 };
        line.parts = new int[] { 3 };
        VectorFeature feature = new VectorFeature();
        feature.id = 7;
        feature.geometry = line;
        feature.attributes = new HashMap<String, Object>(Collections.singletonMap("NAME", "ring road"));
        VectorRecordSet recordSet = new VectorRecordSet();
        recordSet.layerName = "road@world";
        recordSet.features = new VectorFeature[] { feature };
        VectorTileData data = new VectorTileData();
        data.recordsets = new VectorRecordSet[] { recordSet };

        TilesetGetter getter = new TilesetGetter(info);
        VectorTileset tileset = (VectorTileset) getter.getTileset(metaData, true);
        String file = ((DatabaseFile) tileset).getDatabaseFilePath();
        tileset.put(new VectorTileInfo(new Tile(1, 0, 0.703125, null), data));
        // Closing the store waits for the writer to flush the queued tile.
        getter.dispose();

        SVTilesMapProviderSetting setting = new SVTilesMapProviderSetting();
        setting.setFilePath(file);
        ProviderSetting providerSetting = new ProviderSetting("svtiles-roads", SVTilesMapProvider.class.getName());
        providerSetting.config = setting;
        SVTilesMapProvider provider = (SVTilesMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        try {
            assertEquals(Collections.singletonList("roads"), provider.getNames());
            VectorTileParameter east = new VectorTileParameter();
            east.viewBounds = new Rectangle2D(0, -90, 180, 90);
            east.viewer = new Rectangle(0, 0, 256, 256);
            VectorTileData read = provider.getVectorTile(east);
            assertEquals(1, read.recordsets.length);
            assertEquals("road@world", read.recordsets[0].layerName);
            assertEquals(7, read.recordsets[0].features[0].id);
            assertArrayEquals(line.points, ((PixelGeometry) read.recordsets[0].features[0].geometry).points);
            assertNull(read.recordsets[0].features[0].attributes);

            east.returnAttributes = true;
            assertEquals("ring road", provider.getVectorTile(east).recordsets[0].features[0].attributes.get("NAME"));
            VectorTileParameter west = new VectorTileParameter();
            west.viewBounds = new Rectangle2D(-180, -90, 0, 90);
            west.viewer = new Rectangle(0, 0, 256, 256);
            assertNull(provider.getVectorTile(west));
        } finally {
            provider.dispose();
        }
    }
}
