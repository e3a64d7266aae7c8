package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;
import com.torrerio.services.tilesource.ugcv5.UGCV5Util;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map service on a V5 map cache read without the engine: the cache is written through the V5
 * tile source (config file and loose tile files), and the V5 tile map provider, built by the
 * server's ServiceBeanBuilder over the cache's config file, draws map images from its tiles.
 */
public class UGCV5TileProviderTest {

    /**
     * Half the width of the Web Mercator world in metres.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 256 x 256 PNG tile of a single colour, so any pixel of a drawn image tells which
     * tile it came from.
     */
    private static byte[] png(Color color) throws Exception {
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = tile.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 256, 256);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(tile, "png", out);
        return out.toByteArray();
    }

    @Test
    public void mapImagesComeFromTheTilesOfAV5Cache() throws Exception {
        File cacheDir = folder.newFolder("v5");
        UGCV5TileSourceInfo tileSourceInfo = new UGCV5TileSourceInfo(cacheDir.getAbsolutePath());
        tileSourceInfo.setStorageType(StorageType.Original);
        // One 256-pixel tile spans HALF_WORLD, so the world is 2 x 2 tiles at about 78271.517
        // metres per pixel. This is the level 1 of the comment below.
        double resolution = HALF_WORLD / 256;
        ImageMetaData imageMetaData = new ImageMetaData();
        imageMetaData.mapName = "world";
        imageMetaData.tileWidth = 256;
        imageMetaData.tileHeight = 256;
        imageMetaData.resolutions = new double[] {resolution};
        // Divides metres per pixel by 0.0254 metres per inch and multiplies by 96 dpi: 78271.517 /
        // 0.0254 x 96 gives a denominator of about 295.8 million.
        imageMetaData.scaleDenominators = new double[] {resolution / 0.0254 * 96};
        // Tile columns count east and rows count south from the north-west corner of the world.
        imageMetaData.originalPoint = new Point2D(-HALF_WORLD, HALF_WORLD);
        imageMetaData.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        imageMetaData.bounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        imageMetaData.tileFormat = OutputFormat.PNG;
        imageMetaData.mapStatusHashCode = "1A2B";
        imageMetaData.setTileType(TileType.Image);
        UGCV5MetaData metaData = new UGCV5MetaData(imageMetaData, StorageType.Original);
        Object owner = new Object();
        // The tile source is taken under this owner and is released under the same owner below.
        TileSource<UGCV5TileSourceInfo> tileSource = TileSourceContainer.getInstance().get(tileSourceInfo, owner);
        @SuppressWarnings("unchecked")
        Tileset<ImageMetaData, ImageTileInfo> tileset = (Tileset<ImageMetaData, ImageTileInfo>) tileSource.getTileset(metaData, true);
        // Level 1 of the world: the north-west tile red, the north-east tile green.
        Tile northWest = new Tile(0, 0, resolution, null);
        northWest.scaleDenominator = metaData.scaleDenominators[0];
        Tile northEast = new Tile(1, 0, resolution, null);
        northEast.scaleDenominator = metaData.scaleDenominators[0];
        tileset.put(new ImageTileInfo(northWest, png(Color.RED)));
        tileset.put(new ImageTileInfo(northEast, png(Color.GREEN)));
        // The tile source is released before the provider reads the cache, which it does from the
        // config file and tile files alone.
        TileSourceContainer.getInstance().remove(tileSource, owner);

        List<String> configFiles = UGCV5Util.scanConfigFiles(cacheDir.getAbsolutePath());
        // The cache folder must hold exactly one config file. The message lists what was found.
        assertEquals(configFiles.toString(), 1, configFiles.size());
        UGCV5TileProviderSetting setting = new UGCV5TileProviderSetting();
        setting.configFile = configFiles.get(0);
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "v5";
        providerSetting.type = UGCV5TileProvider.class.getName();
        providerSetting.config = setting;
        UGCV5TileProvider provider = (UGCV5TileProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);

        assertEquals(Collections.singletonList("world"), provider.getNames());
        MapParameter parameter = provider.getDefaultMapParameter("world");
        // The north-east quarter is the green tile. The wrong column would give red, and the wrong
        // row lands where no tile was written.
        parameter.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        parameter.center = parameter.viewBounds.center();
        // The cache has one scale, so index 0 is the only choice.
        parameter.scale = parameter.visibleScales[0];
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        // The centre pixel with alpha dropped must be pure green.
        assertEquals(0x00FF00, read.getRGB(128, 128) & 0xFFFFFF);
    }
}
