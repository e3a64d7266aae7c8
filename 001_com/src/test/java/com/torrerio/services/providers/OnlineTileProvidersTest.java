package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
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
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.ImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Online tile map providers (OpenStreetMap, Bing Maps, Baidu, Tianditu, Google Maps), each built by
 * the server's ServiceBeanBuilder: the address each builds for a tile of a level, in its service's
 * own scheme, checked without sending it; where the setting names the service's address
 * (OpenStreetMap's template, Bing's metadata root), a tile server on loopback serves the tiles a
 * map image is drawn from.
 */
public class OnlineTileProvidersTest {

    private static final double HALF_WORLD = 20037508.342789244;

    /** The north-east quarter of the Web Mercator world. */
    static final Rectangle2D NORTH_EAST = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);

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

    /** A 256-pixel PNG tile of one colour. */
    static byte[] png(Color color) throws Exception {
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = tile.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 256, 256);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(tile, "png", out);
        return out.toByteArray();
    }

    /**
     * A tile server on loopback: the tile of the given path green, every other red; the Bing
     * imagery metadata at /bing/REST/v1/Imagery/Metadata/Road names its tile template.
     */
    private void startTileServer(String greenPath) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String tiles = "http://127.0.0.1:" + server.getAddress().getPort() + "/tiles";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try {
                if (path.equals("/bing/REST/v1/Imagery/Metadata/Road")) {
                    body = ("{\"statusCode\":200,\"resourceSets\":[{\"estimatedTotal\":1,\"resources\":[{\"imageUrl\":\"" + tiles
                            + "/{subdomain}/{quadkey}.png\",\"imageUrlSubdomains\":[\"t0\"],\"imageWidth\":256,\"imageHeight\":256,"
                            + "\"zoomMin\":1,\"zoomMax\":18}]}]}").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                } else {
                    tileRequests.add(path);
                    body = png(greenPath.equals(path) ? Color.GREEN : Color.RED);
                    exchange.getResponseHeaders().add("Content-Type", "image/png");
                }
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The colour of the middle of a 256-pixel map image of the view at a scale. */
    static int centerColor(TiledMapProviderBase provider, String map, double scale, Rectangle2D viewBounds) throws Exception {
        MapParameter parameter = provider.getDefaultMapParameter(map);
        parameter.viewBounds = viewBounds;
        parameter.center = viewBounds.center();
        parameter.scale = scale;
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        return ImageIO.read(new ByteArrayInputStream(image.imageData)).getRGB(128, 128) & 0xFFFFFF;
    }

    /** OpenStreetMap's {z}/{x}/{y}: the north-east quarter at level 1 is tile 1/1/0. */
    @Test
    public void openStreetMapDrawsTheTileOfItsAddress() throws Exception {
        startTileServer("/tiles/1/1/0.png");
        OpenStreetMapProviderSetting setting = new OpenStreetMapProviderSetting();
        setting.setMapUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/tiles/{z}/{x}/{y}.png");
        setting.setCacheEnabled(false);
        OpenStreetMapProvider provider = (OpenStreetMapProvider) build(OpenStreetMapProvider.class, setting);

        assertEquals(Collections.singletonList("OSM"), provider.getNames());
        assertEquals(tileRequests.toString(), 0x00FF00, centerColor(provider, "OSM", provider.getSupportScales("OSM")[1], NORTH_EAST));
    }

    /** Clearing a map's cache also removes the images made of it with transparent output. */
    @Test
    public void clearCacheRemovesTheTransparentImagesOfTheMap() throws Exception {
        startTileServer("/tiles/1/1/0.png");
        OpenStreetMapProviderSetting setting = new OpenStreetMapProviderSetting();
        setting.setMapUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/tiles/{z}/{x}/{y}.png");
        setting.setCacheEnabled(true);
        OpenStreetMapProvider provider = (OpenStreetMapProvider) build(OpenStreetMapProvider.class, setting);
        MapParameter parameter = provider.getDefaultMapParameter("OSM");
        parameter.viewBounds = NORTH_EAST;
        parameter.center = NORTH_EAST.center();
        parameter.scale = provider.getSupportScales("OSM")[1];
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnType = ReturnType.BINARY;
        parameter.cacheEnabled = true;
        ImageOutputOption transparent = new ImageOutputOption(OutputFormat.PNG);
        transparent.transparent = true;
        provider.getMapImage(parameter, transparent);
        File output = new File(setting.getOutputPath());
        assertEquals(1, FileUtils.listFiles(output, new String[] {"png"}, true).size());

        provider.clearCache("OSM", null);
        assertEquals(0, FileUtils.listFiles(output, new String[] {"png"}, true).size());
    }

    /**
     * Bing Maps reads its tile template from the imagery metadata of its root address and names a
     * tile by its quadkey: level 1 starts at 1, so its scales start there, and the north-east
     * quarter is quadkey 1.
     */
    @Test
    public void bingMapsDrawsTheTileOfItsQuadkey() throws Exception {
        startTileServer("/tiles/t0/1.png");
        BingMapsMapProviderSetting setting = new BingMapsMapProviderSetting();
        setting.setBingmapsRootUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/bing/REST/");
        setting.setImagerySet("Road");
        setting.setApiKey("key1");
        setting.setCacheEnabled(false);
        BingMapsMapProvider provider = (BingMapsMapProvider) build(BingMapsMapProvider.class, setting);

        assertEquals(Collections.singletonList("Road"), provider.getNames());
        assertEquals(tileRequests.toString(), 0x00FF00, centerColor(provider, "Road", provider.getSupportScales("Road")[0], NORTH_EAST));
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

    /** A view of several Baidu tiles is drawn from the PNG tiles its address template serves. */
    @Test
    public void baiduDrawsAViewOfSeveralTiles() throws Exception {
        startTileServer("/baidu");
        BaiduMapProviderSetting setting = new BaiduMapProviderSetting();
        setting.setMapUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/baidu?x={x}&y={y}&z={z}");
        setting.setCacheEnabled(false);
        BaiduMapProvider provider = (BaiduMapProvider) build(BaiduMapProvider.class, setting);

        // Level 18, one metre a pixel: the 256-metre view about the origin takes four tiles.
        double scale = provider.getSupportScales("baidu")[15];
        assertEquals(0x00FF00, centerColor(provider, "baidu", scale, new Rectangle2D(-128, -128, 128, 128)));
        assertEquals(tileRequests.toString(), 4, tileRequests.size());
    }

    /** A Baidu tile in a palette with a transparent entry keeps its opaque black. */
    @Test
    public void aPaletteTileKeepsItsOpaqueBlack() throws Exception {
        IndexColorModel palette = new IndexColorModel(8, 2, new byte[2], new byte[2], new byte[2], new byte[] {-1, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED, palette), "png", out);
        assertEquals(0xFF000000, ImageUtil.getBufferedImageFromInputStream(out.toByteArray(), true).getRGB(0, 0));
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

    /** Tianditu settings that write their tiles to other output folders are other settings. */
    @Test
    public void tiandituSettingsOfOtherOutputPathsDiffer() throws Exception {
        TiandituMapProviderSetting setting = new TiandituMapProviderSetting();
        setting.setOutputPath(folder.newFolder("a").getAbsolutePath());
        TiandituMapProviderSetting other = new TiandituMapProviderSetting();
        other.setOutputPath(folder.newFolder("b").getAbsolutePath());
        assertFalse(setting.equals(other));
    }

    /**
     * Google Maps asks its static map service for the tile's part of the map by its centre in
     * degrees (latitude first), the level as zoom, the size and map type, signed with the client's
     * key (HMAC-SHA1 of path and query, URL-safe Base64).
     */
    @Test
    public void googleMapsAsksForTheSignedStaticMapOfTheTile() throws Exception {
        GoogleMapsMapProviderSetting setting = new GoogleMapsMapProviderSetting();
        setting.googleMapClientID = "client1";
        setting.googleMapCryptoKey = "a2V5LW9mLXRoZS1jbGllbnQ=";
        setting.googleMapLanguage = "en";
        GoogleMapsMapProvider provider = (GoogleMapsMapProvider) build(GoogleMapsMapProvider.class, setting);

        MapParameter roadmap = provider.getDefaultMapParameter("roadmap");
        TiledMapProviderBase.TileImageParameter northEast = new TiledMapProviderBase.TileImageParameter(roadmap,
                new ImageOutputOption(OutputFormat.PNG), new Point2D(-HALF_WORLD, HALF_WORLD),
                provider.getSupportResolutions("roadmap")[1], 256, 256, 1, 0);
        String url = provider.getTileImageUrl(northEast);
        String query = "center=66.513260,90.000000&zoom=1&language=en&size=256x256&maptype=roadmap&client=client1";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(setting.googleMapCryptoKey), "HmacSHA1"));
        String signature = Base64.getUrlEncoder().encodeToString(
                mac.doFinal(("/maps/api/staticmap?" + query).getBytes(StandardCharsets.UTF_8)));
        assertEquals("https://maps.googleapis.com/maps/api/staticmap?" + query + "&signature=" + signature, url);
    }
}
