package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.SVTilesStoreTest;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;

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
        // Pixel coordinates inside a 256-pixel tile, from one corner through the middle to the
        // other.
        int[] points = new int[] { 0, 0, 128, 64, 255, 255 };
        // The second entry storeRoadTile returns is the path of the .svtiles file written.
        String file = SVTilesStoreTest.storeRoadTile(info, 256, points)[1];

        SVTilesMapProviderSetting setting = new SVTilesMapProviderSetting();
        setting.setFilePath(file);
        ProviderSetting providerSetting = new ProviderSetting("svtiles-roads", SVTilesMapProvider.class.getName());
        providerSetting.config = setting;
        SVTilesMapProvider provider = (SVTilesMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        // dispose() runs even when an assertion fails, so the .svtiles file is released before the
        // temporary folder is removed.
        try {
            assertEquals(Collections.singletonList("roads"), provider.getNames());
            VectorTileParameter east = new VectorTileParameter();
            // The eastern half of the world at 256×256 is the place of the stored tile.
            east.viewBounds = new Rectangle2D(0, -90, 180, 90);
            east.viewer = new Rectangle(0, 0, 256, 256);
            VectorTileData read = provider.getVectorTile(east);
            assertEquals(1, read.recordsets.length);
            assertEquals("road@world", read.recordsets[0].layerName);
            assertEquals(7, read.recordsets[0].features[0].id);
            assertArrayEquals(points, ((PixelGeometry) read.recordsets[0].features[0].geometry).points);
            // The stored feature comes back without attributes until returnAttributes is set.
            assertNull(read.recordsets[0].features[0].attributes);

            east.returnAttributes = true;
            assertEquals("ring road", provider.getVectorTile(east).recordsets[0].features[0].attributes.get("NAME"));
            VectorTileParameter west = new VectorTileParameter();
            west.viewBounds = new Rectangle2D(-180, -90, 0, 90);
            west.viewer = new Rectangle(0, 0, 256, 256);
            // The western half has no stored tile, so no vector tile is answered.
            assertNull(provider.getVectorTile(west));
        } finally {
            provider.dispose();
        }
    }
}
