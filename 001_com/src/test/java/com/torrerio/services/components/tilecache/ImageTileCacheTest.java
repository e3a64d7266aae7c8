package com.torrerio.services.components.tilecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.ServiceConfigParser;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map component's image tile cache (DefaultImageTileCache on an SMTiles store), as the shipped
 * map service map-world uses it once its MapConfig turns the cache on: a map image drawn from the
 * provider's tiles is written to the cache, and the same image is read back from the cache after
 * the provider's tiles are gone.
 */
public class ImageTileCacheTest {

    /**
     * Half the width of the Web Mercator world in metres, so 0 to HALF_WORLD spans the eastern
     * half.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapImagesAreWrittenToTheCacheAndReadBackFromIt() throws Exception {
        File tiles = folder.newFolder("zxytiles");
        // The shipped tiles are copied so the test can delete them later without touching the
        // source tree.
        FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/data/zxytiles"), tiles);
        String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/iserver-services.xml").toPath()), StandardCharsets.UTF_8);
        File config = folder.newFile("iserver-services.xml");
        // The shipped services config points zxy-world at the module-relative tile path, which is
        // rewritten to point at the copy.
        Files.write(config.toPath(), shipped.replace("001_com/src/main/webapp/WEB-INF/data/zxytiles",
                tiles.getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
        ServiceConfigParser parser = new ServiceConfigParser(config);
        parser.parse();
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        ProviderSetting providerSetting = null;
        // The last setting named zxy-world wins. If there is none, providerSetting stays null and
        // building the provider fails.
        for (ProviderSetting setting : parser.getProviderSettings()) {
            if ("zxy-world".equals(setting.name)) {
                providerSetting = setting;
            }
        }
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = null;
        for (ComponentSetting setting : parser.getComponentSettings()) {
            if ("map-world".equals(setting.name)) {
                componentSetting = setting;
            }
        }
        File cache = folder.newFolder("cache");
        ((MapConfig) componentSetting.config).setUseCache(true).setTileCacheConfig(new SMTilesTileSourceInfo(cache.getAbsolutePath()));
        MapImpl map = (MapImpl) builder.buildComponent(componentSetting, Collections.singletonList(provider), null);
        try {
            // The first draw reads the provider's tiles and writes them to the cache folder, so
            // that folder is no longer empty.
            assertEquals(0xCCCC33, centerColor(map));
            assertTrue(FileUtils.listFiles(cache, null, true).size() > 0);

            // With the tiles deleted, the same colour can only come back from the cache.
            FileUtils.deleteDirectory(tiles);
            // The SMTiles store writes its tiles on a writer thread of its own: the cached tile is
            // read once that thread has stored it.
            int cached = centerColor(map);
            // Polls every 200 ms for at most 10 s, and the last reading is the one asserted.
            for (long end = System.currentTimeMillis() + 10000; cached != 0xCCCC33 && System.currentTimeMillis() < end;) {
                Thread.sleep(200);
                cached = centerColor(map);
            }
            assertEquals(0xCCCC33, cached);
        } finally {
            // dispose runs in finally so the component and its cache store are released even when
            // an assertion fails.
            map.dispose();
        }
    }

    /** Level 1, the south-east quarter of the world (tile 1/1/1 of the sample). */
    private static int centerColor(MapImpl map) throws Exception {
        MapParameter parameter = map.getDefaultMapParameter("world");
        parameter.viewBounds = new Rectangle2D(0, -HALF_WORLD, HALF_WORLD, 0);
        parameter.center = parameter.viewBounds.center();
        // visibleScales[1] is level 1, where the world is 2 by 2 tiles.
        parameter.scale = parameter.visibleScales[1];
        // A 256 by 256 viewer over one quarter of the world draws exactly one tile, so pixel
        // (128,128) lies inside tile 1/1/1.
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnType = ReturnType.BINARY;
        parameter.returnImage = true;
        parameter.cacheEnabled = true;
        MapImage image = map.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        // The alpha byte is masked off so only the RGB value is compared.
        return read.getRGB(128, 128) & 0xFFFFFF;
    }
}
