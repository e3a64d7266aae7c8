package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.tilesource.impl.MVTFilesTileset;
import com.torrerio.services.tilesource.ugcv5.CacheWriterWithoutUgo;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MVT-files tile store (a folder of .mvt tiles described by a .sci config, as the vector tile
 * cache writes it): the tileset opened from its config hands out the tile file of a level and tile
 * index, and its style's sources point at the map's tile URL.
 */
public class MVTFilesStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tileOfTheConfiguredLevelIsReadFromItsFile() throws Exception {
        File output = folder.newFolder("roads");
        // The config holds scales as 1 / denominator. The caption below is the denominator cut to
        // an int: 9244648, since the cast drops .868618.
        double scale = 1.0 / 9244648.868618;
        CacheWriterWithoutUgo writer = new CacheWriterWithoutUgo();
        writer.setCacheName("roads");
        writer.setHashCode("1");
        writer.setTileFormat(OutputFormat.MVT);
        writer.setTileSize(512);
        writer.setTransparent(true);
        writer.setStorageType(StorageType.Original);
        writer.setPrjCoordSys(PrjCoordSysConversionTool.getPrjCoordSys(3857));
        // This is the full square of EPSG:3857, ±20037508.342789244 metres on both axes, used as
        // both the cache bounds and the index bounds.
        Rectangle2D world = new Rectangle2D(-20037508.342789244, -20037508.342789244, 20037508.342789244, 20037508.342789244);
        writer.setCacheBounds(world);
        writer.setIndexBounds(world);
        writer.setCacheScaleCaptions(new Double[] { scale });
        File config = new File(output, "roads.sci");
        writer.toConfigFile(config.getAbsolutePath());

        String caption = String.valueOf((int) (1 / scale));
        byte[] tileData = { 0x1a, 0x05, 'r', 'o', 'a', 'd', 's' };
        // Tiles sit at tiles/<caption>/<x>/<y>.mvt, here tiles/9244648/3/2.mvt. Tile(3, 2) must
        // find this file, and Tile(2, 3) must not.
        File tileFile = new File(output, "tiles/" + caption + "/3/2.mvt");
        tileFile.getParentFile().mkdirs();
        Files.write(tileFile.toPath(), tileData);
        // The style under styles/ gives the source "roads" without tiles. The asserted URL, built
        // from the cache name and the tile size 512, comes from the tileset.
        File style = new File(output, "styles/style.json");
        style.getParentFile().mkdirs();
        Files.write(style.toPath(), "{\"version\":8,\"sources\":{\"roads\":{\"type\":\"vector\"}},\"layers\":[]}"
                .getBytes(StandardCharsets.UTF_8));

        MVTFilesTileset tileset = new MVTFilesTileset();
        tileset.fromConfigFile(config);

        assertEquals("roads", tileset.getName());
        assertEquals(1, tileset.getMetaData().resolutions.length);
        double resolution = tileset.getMetaData().resolutions[0];
        assertArrayEquals(tileData, tileset.get(new Tile(3, 2, resolution, null)).tileData);
        // A tile with no file comes back as an info with null data, not as a null info or an
        // exception.
        assertNull(tileset.get(new Tile(2, 3, resolution, null)).tileData);
        JSONObject source = tileset.getMVTStyleJson().getJSONObject("sources").getJSONObject("roads");
        assertEquals("{rootPath}/maps/roads/tileFeature.mvt?returnAttributes=true&width=512&height=512&viewBounds={bbox-epsg-3857}",
                source.getJSONArray("tiles").getString(0));
    }
}
