package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UGCMapLayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map service on ZXY tiles in a directory (map/zoom/x/y.png), the provider built by the server's
 * ServiceBeanBuilder: map images are drawn from the stored tiles of the level the view asks for.
 */
public class ZXYTilesMapProviderTest {

    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void writeTile(File root, int zoom, int x, int y, Color color) throws Exception {
        File dir = new File(root, "world/" + zoom + "/" + x);
        dir.mkdirs();
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = tile.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 256, 256);
        graphics.dispose();
        ImageIO.write(tile, "png", new File(dir, y + ".png"));
    }

    /** Colour at the middle of a 256-pixel map image of the bounds at the given level (0: coarsest). */
    private int centerColor(ZXYTilesMapProvider provider, int level, Rectangle2D viewBounds) throws Exception {
        MapParameter mapParameter = provider.getDefaultMapParameter("world");
        // The maps rectify by center and scale.
        mapParameter.center = viewBounds.center();
        mapParameter.scale = provider.getSupportScales("world")[level];
        mapParameter.viewBounds = viewBounds;
        mapParameter.viewer = new Rectangle(0, 0, 256, 256);
        mapParameter.returnImage = true;
        mapParameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(mapParameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        return read.getRGB(128, 128) & 0xFFFFFF;
    }

    @Test
    public void mapImagesComeFromTheStoredTilesOfTheRequestedLevel() throws Exception {
        File tiles = folder.newFolder("tiles");
        writeTile(tiles, 1, 0, 0, Color.RED);
        writeTile(tiles, 1, 1, 0, Color.GREEN);
        writeTile(tiles, 2, 0, 0, Color.BLUE);

        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "zxy";
        providerSetting.type = ZXYTilesMapProvider.class.getName();
        ZXYTilesMapProviderSetting setting = new ZXYTilesMapProviderSetting();
        setting.setFilePath(tiles.getAbsolutePath());
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        providerSetting.config = setting;
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        ZXYTilesMapProvider provider = (ZXYTilesMapProvider) builder.buildProvider(providerSetting,
                new ArrayList<Object>(), true);

        assertEquals(Collections.singletonList("world"), provider.getNames());
        // Levels 1 and 2 found on disk, coarsest first; scales follow the resolutions.
        double[] resolutions = provider.getSupportResolutions("world");
        assertArrayEquals(new double[] {HALF_WORLD / 256, HALF_WORLD / 512}, resolutions, 1e-6);
        assertEquals(2, provider.getSupportScales().length);
        assertArrayEquals(provider.getSupportScales(), provider.getSupportScales("world"), 0);

        // Level 1: the north-west quarter is tile 0/0, the north-east quarter tile 1/0.
        assertEquals(0xFF0000, centerColor(provider, 0, new Rectangle2D(-HALF_WORLD, 0, 0, HALF_WORLD)));
        assertEquals(0x00FF00, centerColor(provider, 0, new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD)));
        // Level 2: the tile at the north-west corner.
        assertEquals(0x0000FF, centerColor(provider, 1,
                new Rectangle2D(-HALF_WORLD, HALF_WORLD / 2, -HALF_WORLD / 2, HALF_WORLD)));
    }

    /** The map image's parameter keeps the layers the request named. */
    @Test
    public void mapImageKeepsTheLayersOfTheRequest() throws Exception {
        File tiles = folder.newFolder("tiles");
        writeTile(tiles, 1, 1, 0, Color.GREEN);
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "zxy";
        providerSetting.type = ZXYTilesMapProvider.class.getName();
        ZXYTilesMapProviderSetting setting = new ZXYTilesMapProviderSetting();
        setting.setFilePath(tiles.getAbsolutePath());
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        providerSetting.config = setting;
        ZXYTilesMapProvider provider = (ZXYTilesMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        MapParameter mapParameter = provider.getDefaultMapParameter("world");
        Rectangle2D viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        mapParameter.center = viewBounds.center();
        mapParameter.scale = provider.getSupportScales("world")[0];
        mapParameter.viewBounds = viewBounds;
        mapParameter.viewer = new Rectangle(0, 0, 256, 256);
        mapParameter.returnImage = true;
        mapParameter.returnType = ReturnType.BINARY;
        UGCMapLayer layer = new UGCMapLayer();
        layer.name = "world";
        mapParameter.layers = new ArrayList<Layer>(Collections.singletonList(layer));

        MapImage image = provider.getMapImage(mapParameter, new ImageOutputOption(OutputFormat.PNG));
        assertEquals(1, image.mapParam.layers.size());
        assertEquals("world", image.mapParam.layers.get(0).name);
    }

    /** An archive may list only its tile files, without entries for their folders. */
    @Test
    public void mapsAndLevelsAreFoundInAZipOfTileFilesOnly() throws Exception {
        File zip = new File(folder.getRoot(), "tiles.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            for (String name : new String[] {"world/1/0/0.png", "world/2/0/0.png"}) {
                out.putNextEntry(new java.util.zip.ZipEntry(name));
                out.closeEntry();
            }
        }
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "zxy";
        providerSetting.type = ZXYTilesMapProvider.class.getName();
        ZXYTilesMapProviderSetting setting = new ZXYTilesMapProviderSetting();
        setting.setFilePath(zip.getAbsolutePath());
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        providerSetting.config = setting;
        ZXYTilesMapProvider provider = (ZXYTilesMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);

        assertEquals(Collections.singletonList("world"), provider.getNames());
        assertEquals(2, provider.getSupportScales("world").length);
    }

    /** The provider's logger reads the bundle named after the class, which the build holds. */
    @Test
    public void theBundleTheProviderNamesIsInTheBuild() {
        ResourceBundle.getBundle(ZXYTilesMapProvider.class.getName());
    }
}
