package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.rest.RestServletTest;
import com.torrerio.services.tilesource.ugcv5.CacheWriterWithoutUgo;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map service on a folder of MVT tiles (a V5 vector cache: its config file and one file per
 * tile under tiles/{level caption}/{x}/{y}.mvt, its MapBox style under styles): the MVT tile provider, built by the server's
 * ServiceBeanBuilder over the config file, answers the stored tile of a level (or scale), column and
 * row, and of a view; a map service on it answers at the links its style names, and the REST map
 * provider over that service gets its sprites, glyphs and MapBox style.
 */
public class MVTTileProviderTest {

    /**
     * Half the Web Mercator world width in metres, pi times 6378137.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The caption of level 1 in the cache that writeCache wrote. */
    private String level1;

    /**
     * These bytes need not be a valid MVT tile; the provider must answer the file's bytes
     * unchanged.
     */
    private static final byte[] NORTH_EAST = "north-east tile of level 1".getBytes(StandardCharsets.UTF_8);

    /** Writes the cache of levels 0 and 1 (the north-east tile of level 1) and its style into the folder world; answers its config file. */
    private File writeCache() throws Exception {
        File cacheDir = folder.newFolder("world");
        CacheWriterWithoutUgo writer = new CacheWriterWithoutUgo();
        writer.setCacheName("world");
        writer.setTileFormat(OutputFormat.MVT);
        writer.setTransparent(true);
        writer.setTileSize(512);
        writer.setDPI(96);
        writer.setStorageType(StorageType.Original);
        writer.setPrjCoordSys(PrjCoordSysConversionTool.getWebMercator());
        Rectangle2D world = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        writer.setCacheBounds(world);
        writer.setIndexBounds(world);
        // levels 0 and 1 of 512-pixel tiles at 96 dpi
        double level0 = 2 * HALF_WORLD / 512 * 96 / 0.0254;
        writer.setCacheScaleCaptions(new Double[] {1 / level0, 2 / level0});
        File config = new File(cacheDir, "world.sci");
        writer.toConfigFile(config.getAbsolutePath());

        // The caption is read back from the writer for the level-1 scale instead of being assumed,
        // since it also names the tile folder.
        level1 = writer.getCacheScaleCaptions().get(2 / level0);
        // Level 1 is two by two tiles; column 1 row 0 is the north-east one, which the view of the
        // north-east quadrant below relies on.
        File tileFile = new File(cacheDir, "tiles/" + level1 + "/1/0.mvt");
        tileFile.getParentFile().mkdirs();
        Files.write(tileFile.toPath(), NORTH_EAST);
        File style = new File(cacheDir, "styles/style.json");
        style.getParentFile().mkdirs();
        // A minimal MapBox style with the one vector source world and no layers.
        Files.write(style.toPath(), "{\"version\":8,\"sources\":{\"world\":{\"type\":\"vector\"}},\"layers\":[]}"
                .getBytes(StandardCharsets.UTF_8));
        return config;
    }

    @Test
    public void vectorTilesComeFromTheTileFilesOfTheFolder() throws Exception {
        File config = writeCache();
        // Must equal the level0 of writeCache, or the scale below matches no level.
        double level0 = 2 * HALF_WORLD / 512 * 96 / 0.0254;
        MVTTileProviderSetting setting = new MVTTileProviderSetting();
        setting.configFilePath = config.getAbsolutePath();
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "mvt";
        providerSetting.type = MVTTileProvider.class.getName();
        providerSetting.config = setting;
        MVTTileProvider provider = (MVTTileProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        assertEquals(Collections.singletonList("world"), provider.getNames());

        VectorTileParameter byIndex = new VectorTileParameter();
        // z takes the level caption, not a level number.
        byIndex.z = level1;
        byIndex.x = "1";
        byIndex.y = "0";
        assertArrayEquals(NORTH_EAST, provider.getMVTTile(byIndex));
        byIndex.y = "1";
        // Row 1 has no file; a missing tile answers null.
        assertNull(provider.getMVTTile(byIndex));

        VectorTileParameter byScale = new VectorTileParameter();
        byScale.scale = 2 / level0;
        byScale.x = "1";
        byScale.y = "0";
        byScale.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        assertArrayEquals(NORTH_EAST, provider.getMVTTile(byScale));

        VectorTileParameter byView = new VectorTileParameter();
        // The north-east quadrant over 512 pixels is HALF_WORLD / 512 m per pixel, the resolution
        // of level 1, so the view covers exactly the stored tile.
        byView.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        byView.viewer = new Rectangle(0, 0, 512, 512);
        assertArrayEquals(NORTH_EAST, provider.getMVTTile(byView));
    }

    /**
     * Starts the server with a map service map-mvt on the cache, with a sprite in its sprites folder
     * and a font in its fonts folder; answers the address of its services.
     */
    private String startMapService() throws Exception {
        File config = writeCache();
        File sprites = new File(config.getParentFile(), "sprites");
        sprites.mkdirs();
        Files.write(new File(sprites, "sprite.json").toPath(), "{\"dot\":{\"x\":0,\"y\":0,\"width\":1,\"height\":1,\"pixelRatio\":1}}"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sprites, "sprite.png").toPath(), "sprite image".getBytes(StandardCharsets.UTF_8));
        // The glyphs are kept as fonts/{fontstack}/{range}.pbf, which the glyphs link below fills
        // in.
        new File(config.getParentFile(), "fonts/Sans").mkdirs();
        Files.write(new File(config.getParentFile(), "fonts/Sans/0-255.pbf").toPath(), "glyphs".getBytes(StandardCharsets.UTF_8));
        // The service and provider are put into the server's config text by replacing its opening
        // components and providers tags; both tags must be present.
        return RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n<component name=\"map-mvt\" class=\""
                + MapImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"mvt\"/>").replace("<providers>", "<providers>\n"
                + "<provider name=\"mvt\" class=\"" + MVTTileProvider.class.getName() + "\" enabled=\"true\"><config class=\""
                + MVTTileProviderSetting.class.getName() + "\"><configFilePath>" + config.getAbsolutePath() + "</configFilePath></config></provider>"));
    }

    /**
     * A map service on the cache: the links of its MapBox style answer, the sprite's with the
     * sprite's JSON and image, the glyphs' with the font's glyphs.
     */
    @Test
    public void theStylesSpriteAndGlyphsLinksAnswer() throws Exception {
        String services = startMapService();
        try {
            String style = RestServletTest.get(services + "/map-mvt/rest/maps/world/vectorStyles.json?type=MapBox_GL&styleonly=true", "*/*");
            String sprite = new JSONObject(style).getString("sprite");
            assertEquals(1, new JSONObject(RestServletTest.get(sprite + ".json", "*/*")).getJSONObject("dot").getInt("width"));
            assertEquals("sprite image", RestServletTest.get(sprite + ".png", "*/*"));
            // The placeholders {fontstack} and {range} are filled with the font folder Sans and
            // the range file 0-255.
            String glyphs = new JSONObject(style).getString("glyphs").replace("{fontstack}", "Sans").replace("{range}", "0-255");
            assertEquals("glyphs", RestServletTest.get(glyphs, "*/*"));
        } finally {
            // The server is stopped even on failure, so the next test can start it again.
            RestServletTest.stop();
        }
    }

    /** The REST map provider over that map service gets its sprites, a sprite's JSON and image, a glyph range and its MapBox style. */
    @Test
    public void restMapProviderOverTheMapServiceGetsItsSpritesAndGlyphs() throws Exception {
        String services = startMapService();
        try {
            RestMapProviderSetting setting = new RestMapProviderSetting();
            setting.restServiceRootURL = services + "/map-mvt/rest";
            // Without the cache, each call below goes to the running service.
            setting.useCache = false;
            setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
            ProviderSetting providerSetting = new ProviderSetting("remote", RestMapProvider.class.getName(), setting);
            RestMapProvider provider = (RestMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                    .buildProvider(providerSetting, new ArrayList<Object>(), true);
            MapParameter map = provider.getDefaultMapParameter("world");
            assertArrayEquals(new String[] {"sprite"}, provider.listMVTSprites(map));
            assertEquals(1, new JSONObject(provider.getMVTSpriteJson(map, "sprite")).getJSONObject("dot").getInt("width"));
            assertEquals("sprite image", new String(provider.getMVTSpriteResource(map, "sprite"), StandardCharsets.UTF_8));
            assertEquals("glyphs", new String(provider.getSDFFonts("Sans", "0-255"), StandardCharsets.UTF_8));
            // The provider's style must match the service's style text exactly.
            assertEquals(RestServletTest.get(services + "/map-mvt/rest/maps/world/vectorStyles.json?type=MapBox_GL&styleonly=true", "*/*"),
                    provider.getVectorStyle("world", null, VectorStyleType.MapBox_GL).toStyleString());
        } finally {
            RestServletTest.stop();
        }
    }
}
