package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Online tile map providers, each built by the server's ServiceBeanBuilder with the tile address
 * its setting names (on loopback, so no request leaves the machine): the address each builds for a
 * tile of a level, in its service's own scheme, and an OpenStreetMap map image drawn from the tile
 * it fetches there.
 */
public class OnlineTileProvidersTest {

    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    private final List<String> tileRequests = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Object build(Class<?> providerClass, MapProviderSetting setting) throws Exception {
        setting.setOutputPath(folder.newFolder().getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting(providerClass.getSimpleName(), providerClass.getName());
        providerSetting.config = setting;
        return new ServiceBeanBuilder(new HashMap<String, String>()).buildProvider(providerSetting, new ArrayList<Object>(), true);
    }

    private static TiledMapProviderBase.TileImageParameter tile(String mapName, int x, int y, double resolution) {
        TiledMapProviderBase.TileImageParameter tile = new TiledMapProviderBase.TileImageParameter();
        tile.mapName = mapName;
        tile.x = x;
        tile.y = y;
        tile.resolution = resolution;
        return tile;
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

    /** OpenStreetMap's {z}/{x}/{y}; the map image of the north-east quarter is tile 1/1/0. */
    @Test
    public void openStreetMapDrawsTheTileOfItsAddress() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/osm", exchange -> {
            String path = exchange.getRequestURI().getPath();
            tileRequests.add(path);
            byte[] body;
            try {
                body = png("/osm/1/1/0.png".equals(path) ? Color.GREEN : Color.RED);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        OpenStreetMapProviderSetting setting = new OpenStreetMapProviderSetting();
        setting.setMapUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/osm/{z}/{x}/{y}.png");
        setting.setCacheEnabled(false);
        OpenStreetMapProvider provider = (OpenStreetMapProvider) build(OpenStreetMapProvider.class, setting);

        assertEquals(Collections.singletonList("OSM"), provider.getNames());
        MapParameter parameter = provider.getDefaultMapParameter("OSM");
        parameter.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        parameter.center = parameter.viewBounds.center();
        parameter.scale = provider.getSupportScales("OSM")[1];
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        assertEquals(tileRequests.toString(), 0x00FF00, read.getRGB(128, 128) & 0xFFFFFF);
    }

    /** Baidu counts rows from the other side and writes a minus as M. */
    @Test
    public void baiduAddressesTheTileByItsFlippedRow() throws Exception {
        BaiduMapProviderSetting setting = new BaiduMapProviderSetting();
        setting.setMapName("baidu");
        setting.setMapUrl("http://127.0.0.1:1/baidu?x={x}&y={y}&z={z}");
        BaiduMapProvider provider = (BaiduMapProvider) build(BaiduMapProvider.class, setting);

        // The levels run from 3 to 19; level 18 is one metre a pixel.
        double resolution = provider.getSupportResolutions("baidu")[15];
        assertEquals("http://127.0.0.1:1/baidu?x=5&y=M3&z=18", provider.getTileImageUrl(tile("baidu", 5, 2, resolution)));
    }

    /**
     * Tianditu: a WMTS GetTile of the map's layer on its tile matrix set (w: Web Mercator, c:
     * degrees), at the level of that set's resolution, with the key.
     */
    @Test
    public void tiandituAddressesAWmtsTileOfTheMapsLayerAndSet() throws Exception {
        TiandituMapProviderSetting setting = new TiandituMapProviderSetting();
        setting.setServicesUrl("http://127.0.0.1:1/tianditu?dropped=1");
        setting.setKey("key1");
        TiandituMapProvider provider = (TiandituMapProvider) build(TiandituMapProvider.class, setting);

        // Level 3 (the levels start at 2) of each set.
        assertEquals("http://127.0.0.1:1/tianditu/vec_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec"
                + "&STYLE=default&TILEMATRIXSET=w&TILEMATRIX=3&TILEROW=2&TILECOL=5&FORMAT=tiles&tk=key1",
                provider.getTileImageUrl(tile("vec_w", 5, 2, provider.getSupportResolutions("vec_w")[1])));
        assertEquals("http://127.0.0.1:1/tianditu/img_c/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img"
                + "&STYLE=default&TILEMATRIXSET=c&TILEMATRIX=3&TILEROW=2&TILECOL=5&FORMAT=tiles&tk=key1",
                provider.getTileImageUrl(tile("img_c", 5, 2, provider.getSupportResolutions("img_c")[1])));
    }
}
