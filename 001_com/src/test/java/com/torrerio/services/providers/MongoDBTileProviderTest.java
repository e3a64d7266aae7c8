package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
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
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A map service on tiles kept in MongoDB (an in-memory MongoDB server on loopback, started by the
 * test): tiles are put into a tileset through the tile store, and the MongoDB tile map provider,
 * built by the server's ServiceBeanBuilder over that server, draws map images from them.
 */
public class MongoDBTileProviderTest {

    private static final double HALF_WORLD = 20037508.342789244;

    private MongoServer server;
    private String address;

    @Before
    public void startServer() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        address = "127.0.0.1:" + server.getLocalAddress().getPort();
    }

    @After
    public void stopServer() {
        server.shutdownNow();
    }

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
    public void mapImagesComeFromTheTilesInMongoDB() throws Exception {
        double resolution = HALF_WORLD / 256;
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.tileFormat = OutputFormat.PNG;
        metaData.mapStatusHashCode = "1";
        metaData.originalPoint = new Point2D(-HALF_WORLD, HALF_WORLD);
        metaData.bounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        metaData.resolutions = new double[] {resolution};
        metaData.scaleDenominators = new double[] {resolution / 0.0254 * 96};
        TilesetGetter getter = new TilesetGetter(new MongoDBTilesourceInfo().serverAdresses(new String[] {address}));
        ImageTileset tileset = (ImageTileset) getter.getTileset(metaData, true);
        // Level 1 of the world: the north-west tile red, the north-east tile green.
        tileset.put(new ImageTileInfo(new Tile(0, 0, resolution, null), png(Color.RED)));
        tileset.put(new ImageTileInfo(new Tile(1, 0, resolution, null), png(Color.GREEN)));
        getter.dispose();

        MongoDBTileProviderSetting setting = new MongoDBTileProviderSetting();
        setting.serverAdresses = new String[] {address};
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "mongodb-world";
        providerSetting.type = MongoDBTileProvider.class.getName();
        providerSetting.config = setting;
        MongoDBTileProvider provider = (MongoDBTileProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        try {
            assertEquals(Collections.singletonList("world"), provider.getNames());
            MapParameter parameter = provider.getDefaultMapParameter("world");
            parameter.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
            parameter.center = parameter.viewBounds.center();
            parameter.scale = parameter.visibleScales[0];
            parameter.viewer = new Rectangle(0, 0, 256, 256);
            parameter.returnImage = true;
            parameter.returnType = ReturnType.BINARY;
            MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
            BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
            assertEquals(0x00FF00, read.getRGB(128, 128) & 0xFFFFFF);
        } finally {
            provider.dispose();
        }
    }

    /** After a refresh the MVT tile provider serves a sprite that changed in MongoDB since it was built. */
    @Test
    public void anMvtTilesetServesItsNewSpriteAfterARefresh() throws Exception {
        double resolution = HALF_WORLD / 256;
        MVTTileMetaData metaData = new MVTTileMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 512;
        metaData.tileHeight = 512;
        metaData.bounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        metaData.indexBounds = metaData.bounds;
        metaData.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
        metaData.resolutions = new double[] {resolution};
        metaData.scaleDenominators = new double[] {resolution / 0.0254 * 96};
        TilesetGetter getter = new TilesetGetter(new MongoDBTilesourceInfo().serverAdresses(new String[] {address}));
        String name = getter.getTileset(metaData, true).getName();
        getter.dispose();
        MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort());
        DBCollection styles = client.getDB("smtiles").getCollection("styles_" + name);
        styles.insert(new BasicDBObject("sprite_json", "{}".getBytes("UTF-8")));

        MongoDBTileProviderSetting setting = new MongoDBTileProviderSetting();
        setting.serverAdresses = new String[] {address};
        MongoDBMVTTileProvider provider = (MongoDBMVTTileProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(new ProviderSetting("mongodb-mvt", MongoDBMVTTileProvider.class.getName(), setting),
                        new ArrayList<Object>(), true);
        try {
            styles.update(new BasicDBObject(), new BasicDBObject("sprite_json", "{\"dot\":{}}".getBytes("UTF-8")));
            provider.refresh();
            MapParameter parameter = provider.getDefaultMapParameter(provider.getNames().get(0));
            assertEquals("{\"dot\":{}}", provider.getMVTSpriteJson(parameter, "sprite_json"));
        } finally {
            provider.dispose();
            client.close();
        }
    }
}
