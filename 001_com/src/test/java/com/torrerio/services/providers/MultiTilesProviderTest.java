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
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.TilesetSetting;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map composed of image tilesets by the MultiTiles provider, built by the server's
 * ServiceBeanBuilder: the tileset is an SMTiles file of the SMTiles tile source, found through the
 * tile source container and its provider table.
 */
public class MultiTilesProviderTest {

    /**
     * Half the width of the Web Mercator world in metres, so -HALF_WORLD to HALF_WORLD spans the
     * whole map on each axis.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void composedMapImagesComeFromTheTilesOfAnSMTilesTileset() throws Exception {
        SMTilesTileSourceInfo tileSourceInfo = new SMTilesTileSourceInfo(folder.newFolder("smtiles").getAbsolutePath());
        // One 256-pixel tile covers half the world, so this single level is 2 by 2 tiles at about
        // 78271.5 metres a pixel.
        double resolution = HALF_WORLD / 256;
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.resolutions = new double[] {resolution};
        // Metres a pixel over 0.0254 metres an inch, times 96 pixels an inch: 78271.5 / 0.0254 *
        // 96 is about 295,829,355.
        metaData.scaleDenominators = new double[] {resolution / 0.0254 * 96};
        // Tiles count from the north-west corner: column x grows east, row y grows south.
        metaData.originalPoint = new Point2D(-HALF_WORLD, HALF_WORLD);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        metaData.bounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        metaData.tileFormat = OutputFormat.PNG;
        metaData.setTileType(TileType.Image);
        Object owner = new Object();
        TileSource<SMTilesTileSourceInfo> tileSource = TileSourceContainer.getInstance().get(tileSourceInfo, owner);
        @SuppressWarnings("unchecked")
        Tileset<ImageMetaData, ImageTileInfo> tileset = (Tileset<ImageMetaData, ImageTileInfo>) tileSource.getTileset(metaData, true);
        // Level 1 of the world: the north-west tile red, the north-east tile green.
        tileset.put(new ImageTileInfo(new Tile(0, 0, resolution, null), png(Color.RED)));
        // Tile (1, 0) is the north-east quarter, the view drawn below.
        tileset.put(new ImageTileInfo(new Tile(1, 0, resolution, null), png(Color.GREEN)));

        // The tileset writes on its own writer thread.
        for (int i = 0; i < 100 && !tileset.exists(new Tile(1, 0, resolution, null)); i++) {
            Thread.sleep(100);
        }
        MultiTilesProviderSetting setting = new MultiTilesProviderSetting();
        setting.setName("composed");
        TilesetSetting tilesetSetting = new TilesetSetting();
        tilesetSetting.tilesourceInfo = tileSourceInfo;
        // Must match metaData.mapName, or the provider finds no tileset in the tile source.
        tilesetSetting.mapName = "world";
        setting.tilesets = Collections.singletonList(tilesetSetting);
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "multi";
        providerSetting.type = MultiTilesProvider.class.getName();
        providerSetting.config = setting;
        MultiTilesProvider provider = (MultiTilesProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);

        // The provider is named by the setting's name, not by the tileset's map name.
        assertEquals(Collections.singletonList("composed"), provider.getNames());
        MapParameter parameter = provider.getDefaultMapParameter("composed");
        // Exactly the bounds of tile (1, 0), so the 256-pixel viewer draws that one tile at its
        // own resolution.
        parameter.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        parameter.center = parameter.viewBounds.center();
        // The metadata holds one resolution, so this is the only scale.
        parameter.scale = parameter.visibleScales[0];
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        // Masks off the alpha byte; green proves the east tile was used and not the red west one.
        assertEquals(0x00FF00, read.getRGB(128, 128) & 0xFFFFFF);
    }
}
