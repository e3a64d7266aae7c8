package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.providers.GeoPackageMapProvider;
import com.torrerio.services.providers.GeoPackageMapProviderSetting;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Google-, Baidu-, OSM- and TMS-style map APIs of the shipped map service map-world (Web
 * Mercator, the sample tiles), and the Google- and Baidu-style place searches of a map service on
 * the sample GeoPackage shown in Web Mercator (map-mercator). Their servlets refuse to be created without the edge edition or an
 * enterprise licence; the tests begin behind that check: each servlet is allocated without its
 * constructor and set up as DefaultServiceInstance.createServlet does (init, then the interface
 * context with the running server's map-world component).
 */
public class ThirdPartyRestServletTest {
    private static Server apiServer;
    private static String root;
    private static String mercatorRoot;

    @BeforeClass
    public static void start() throws Exception {
        RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"map-mercator\" class=\""
                + MapImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"gpkg-mercator\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"gpkg-mercator\" class=\"" + GeoPackageMapProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + GeoPackageMapProviderSetting.class.getName() + "\"><filePath>"
                        + new File("src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath()
                        + "</filePath><defaultMapPrjCoordSys>3857</defaultMapPrjCoordSys></config></provider>"));
        apiServer = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        ThirdPartyRestServletBase[] servlets = { behindLicenceCheck(GoogleRestServlet.class, "GOOGLE"),
                behindLicenceCheck(BaiduRestServlet.class, "BAIDU"), behindLicenceCheck(OSMRestServlet.class, "OSM"),
                behindLicenceCheck(TMSRestServlet.class, "TMS"), behindLicenceCheck(GoogleRestServlet.class, "GOOGLE"),
                behindLicenceCheck(BaiduRestServlet.class, "BAIDU") };
        String[] paths = { "map-world/googlerest", "map-world/baidurest", "map-world/osmrest", "map-world/tmsrest",
                "map-mercator/googlerest", "map-mercator/baidurest" };
        for (int i = 0; i < servlets.length; i++) {
            context.addServlet(new ServletHolder(servlets[i]), "/services/" + paths[i] + "/*");
        }
        apiServer.setHandler(context);
        apiServer.start();
        for (int i = 0; i < servlets.length; i++) {
            InterfaceSetting setting = new InterfaceSetting();
            setting.config = new RestConfig();
            servlets[i].setInterfaceContext(new DefaultInterfaceContext(setting,
                    Collections.singletonList(RestServletTest.gisServer().getAllComponents().get(paths[i].split("/")[0]))));
        }
        int port = ((ServerConnector) apiServer.getConnectors()[0]).getLocalPort();
        root = "http://127.0.0.1:" + port + "/iserver/services/map-world/";
        mercatorRoot = "http://127.0.0.1:" + port + "/iserver/services/map-mercator/";
    }

    /** A servlet whose constructor (the licence check) has not run; its id as the base constructor sets it. */
    private static <T extends ThirdPartyRestServletBase> T behindLicenceCheck(Class<T> type, String idPrefix) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        T servlet = type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
        Field id = ThirdPartyRestServletBase.class.getDeclaredField("id");
        id.setAccessible(true);
        id.set(servlet, idPrefix + Tool.getRandom());
        return servlet;
    }

    @AfterClass
    public static void stop() throws Exception {
        apiServer.stop();
        RestServletTest.stop();
    }

    @Test
    public void withoutEnterpriseLicenceTheServletsAreRefused() {
        for (Callable<Object> create : java.util.Arrays.<Callable<Object>>asList(GoogleRestServlet::new, BaiduRestServlet::new,
                OSMRestServlet::new, TMSRestServlet::new)) {
            try {
                create.call();
                fail("the licence check let a servlet be created");
            } catch (Exception expected) {
                assertEquals(UnsupportedOperationException.class, expected.getClass());
            }
        }
    }

    @Test
    public void osmTilesAreServedByZoomColumnAndRow() throws Exception {
        JSONArray maps = new JSONArray(RestServletTest.get(root + "osmrest/", "application/json"));
        assertEquals(root + "osmrest/world", maps.getJSONObject(0).getString("path"));
        // Level 1 of the sample tiles: column 0 is the red tile, column 1 the green one.
        assertEquals(0xCC3333, tileCenter(root + "osmrest/world/1/0/0.png"));
        assertEquals(0x33CC33, tileCenter(root + "osmrest/world/1/1/0.png"));
    }

    @Test
    public void tmsTilesCountRowsFromTheBottom() throws Exception {
        assertEquals(0xCC3333, tileCenter(root + "tmsrest/world/0/0/1.png"));
    }

    @Test
    public void googleTilesAreServedByQuery() throws Exception {
        assertEquals(0x33CC33, tileCenter(root + "googlerest/world/tile?x=1&y=0&z=1"));
    }

    /** A fractional scale inside 0.125..4 is taken: at half scale the tile is 128 pixels wide. */
    @Test
    public void googleTileAtHalfScaleIsHalfAsWide() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + "googlerest/world/tile?x=1&y=0&z=1&scale=0.5").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals(128, ImageIO.read(in).getWidth());
        }
    }

    /**
     * A static map at scale 2 is twice as many pixels over the same area. Centred at 45 degrees
     * east on level 1, the border of the red and the green tile lies a quarter of the width left of
     * the centre, at 128 of 512 pixels.
     */
    @Test
    public void googleStaticMapAtScaleTwoShowsTheSameArea() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + "googlerest/world/staticmap?center=0,45&zoom=1&size=256x256&scale=2").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            BufferedImage image = ImageIO.read(in);
            assertEquals(512, image.getWidth());
            assertEquals(0xCC3333, image.getRGB(96, 128) & 0xFFFFFF);
            assertEquals(0x33CC33, image.getRGB(160, 128) & 0xFFFFFF);
        }
    }

    @Test
    public void baiduMapsAreListed() throws Exception {
        JSONArray maps = new JSONArray(RestServletTest.get(root + "baidurest/", "application/json"));
        assertEquals("world", maps.getJSONObject(0).getString("name"));
    }

    @Test
    public void placeSearchesAnswerInTheirApisForms() throws Exception {
        JSONObject google = new JSONObject(RestServletTest.get(mercatorRoot + "googlerest/luqiao_mysql/place/textsearch/json", "*/*"));
        assertEquals(google.toString(), "INVALID_REQUEST", google.getString("status"));
        assertEquals(0, google.getJSONArray("results").length());
        String xml = RestServletTest.get(mercatorRoot + "googlerest/luqiao_mysql/place/textsearch/xml", "*/*");
        assertTrue(xml, xml.contains("<PlaceSearchResponse>") && xml.contains("<status>INVALID_REQUEST</status>"));

        JSONObject baidu = new JSONObject(RestServletTest.get(mercatorRoot + "baidurest/luqiao_mysql/place/v2/search?output=json", "*/*"));
        assertEquals(baidu.toString(), 2, baidu.getInt("status"));
        assertEquals("Parameter Invalid", baidu.getString("message"));
        // Only Web Mercator maps are searched: map-world's are not found.
        HttpURLConnection world = (HttpURLConnection) new URL(root + "googlerest/world/place/textsearch/json?query=a").openConnection();
        assertEquals(404, world.getResponseCode());
    }

    /** A query is looked up in every layer of the map (the point, line and town tables of the sample). */
    @Test
    public void textSearchFindsThePlaceNamedByTheQuery() throws Exception {
        JSONObject google = new JSONObject(RestServletTest.get(mercatorRoot + "googlerest/luqiao_mysql/place/textsearch/json?query=bridge", "*/*"));
        assertEquals(google.toString(), "OK", google.getString("status"));
        assertEquals(google.toString(), 1, google.getJSONArray("results").length());
        JSONObject place = google.getJSONArray("results").getJSONObject(0);
        assertEquals("Tongyu bridge", place.getString("name"));
        assertEquals(121.392, place.getJSONObject("geometry").getJSONObject("location").getDouble("lng"), 1e-6);
        assertEquals(28.571, place.getJSONObject("geometry").getJSONObject("location").getDouble("lat"), 1e-6);
    }

    private static int tileCenter(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            BufferedImage image = ImageIO.read(in);
            return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
        }
    }
}
