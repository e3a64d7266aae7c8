package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.ugcv5.CacheWriterWithoutUgo;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map service on a folder of MVT tiles (a V5 vector cache: its config file and one file per
 * tile under tiles/{level caption}/{x}/{y}.mvt, its MapBox style under styles): the MVT tile provider, built by the server's
 * ServiceBeanBuilder over the config file, answers the stored tile of a level (or scale), column and
 * row, and of a view.
 */
public class MVTTileProviderTest {

    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void vectorTilesComeFromTheTileFilesOfTheFolder() throws Exception {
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

        String level1 = writer.getCacheScaleCaptions().get(2 / level0);
        byte[] northEast = "north-east tile of level 1".getBytes(StandardCharsets.UTF_8);
        File tileFile = new File(cacheDir, "tiles/" + level1 + "/1/0.mvt");
        tileFile.getParentFile().mkdirs();
        Files.write(tileFile.toPath(), northEast);
        File style = new File(cacheDir, "styles/style.json");
        style.getParentFile().mkdirs();
        Files.write(style.toPath(), "{\"version\":8,\"sources\":{\"world\":{\"type\":\"vector\"}},\"layers\":[]}"
                .getBytes(StandardCharsets.UTF_8));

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
        byIndex.z = level1;
        byIndex.x = "1";
        byIndex.y = "0";
        assertArrayEquals(northEast, provider.getMVTTile(byIndex));
        byIndex.y = "1";
        assertNull(provider.getMVTTile(byIndex));

        VectorTileParameter byScale = new VectorTileParameter();
        byScale.scale = 2 / level0;
        byScale.x = "1";
        byScale.y = "0";
        byScale.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        assertArrayEquals(northEast, provider.getMVTTile(byScale));

        VectorTileParameter byView = new VectorTileParameter();
        byView.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        byView.viewer = new Rectangle(0, 0, 512, 512);
        assertArrayEquals(northEast, provider.getMVTTile(byView));
    }
}
