package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultProviderContext;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.providers.ArcGISRestDataProvider;
import com.torrerio.services.providers.ArcGISRestDataProviderSetting;
import com.torrerio.services.providers.GeoToolsGeometryProvider;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
 * The ArcGIS-style REST interface of the shipped map service map-world. The server refuses to
 * create AGSRestServlet without the edge edition or an enterprise licence; the tests begin behind
 * that check: the servlet is allocated without its constructor and then set up as
 * DefaultServiceInstance.createServlet does (init, then the interface context with the "agsrest"
 * interface's AGSRestConfig and the map-world component).
 */
public class AGSRestServletTest {
    private static String services;
    private static Server agsServer;
    private static String agsRoot;
    private static String featureRoot;
    private static String geometryRoot;

    @BeforeClass
    public static void start() throws Exception {
        services = RestServletTest.startServer(edited -> edited.replace("interfaceNames=\"rest,wms111,wms130,wmts100,handler\" name=\"map-world\"",
                "interfaceNames=\"rest,wms111,wms130,wmts100,handler,agsrest\" name=\"map-world\"")
                .replace("<components>", "<components>\n        <component name=\"geometry\" class=\"" + GeometryComponentImpl.class.getName()
                        + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"geometry-geotools\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"geometry-geotools\" class=\"" + GeoToolsGeometryProvider.class.getName()
                        + "\" enabled=\"true\"/>"));

        AGSRestServlet mapServlet = behindLicenceCheck();
        AGSRestServlet dataServlet = behindLicenceCheck();
        AGSRestServlet geometryServlet = behindLicenceCheck();
        agsServer = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(mapServlet), "/services/map-world/agsrest/*");
        context.addServlet(new ServletHolder(dataServlet), "/services/data-luqiao/agsrest/*");
        context.addServlet(new ServletHolder(geometryServlet), "/services/geometry/agsrest/*");
        agsServer.setHandler(context);
        agsServer.start();
        handOver(mapServlet, "map-world");
        handOver(dataServlet, "data-luqiao");
        handOver(geometryServlet, "geometry");
        int port = ((ServerConnector) agsServer.getConnectors()[0]).getLocalPort();
        agsRoot = "http://127.0.0.1:" + port + "/iserver/services/map-world/agsrest";
        featureRoot = "http://127.0.0.1:" + port + "/iserver/services/data-luqiao/agsrest";
        geometryRoot = "http://127.0.0.1:" + port + "/iserver/services/geometry/agsrest";
    }

    /** Hands the servlet its interface context, as DefaultServiceInstance.createServlet does after init. */
    private static void handOver(AGSRestServlet servlet, String componentName) throws InterruptedException {
        InterfaceSetting setting = new InterfaceSetting();
        setting.config = new AGSRestConfig();
        servlet.setInterfaceContext(new DefaultInterfaceContext(setting,
                Collections.singletonList(RestServletTest.component(componentName))));
    }

    /** An AGSRestServlet whose constructor (the licence check) has not run. */
    static AGSRestServlet behindLicenceCheck() throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        AGSRestServlet servlet = (AGSRestServlet) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, AGSRestServlet.class);
        Field id = AGSRestServlet.class.getDeclaredField("id");
        id.setAccessible(true);
        // The field as the constructor would have set it.
        id.set(servlet, "AGS_" + Tool.getRandom());
        return servlet;
    }

    @AfterClass
    public static void stop() throws Exception {
        agsServer.stop();
        RestServletTest.stop();
    }

    @Test
    public void withoutEnterpriseLicenceTheInterfaceIsRefused() throws Exception {
        try {
            new AGSRestServlet();
            fail("the licence check let the servlet be created");
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("enterprise licence"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(services + "/map-world/agsrest/?f=json").openConnection();
        assertNotEquals(200, connection.getResponseCode());
    }

    @Test
    public void mapsAreListedAsMapServersWithTheirInfo() throws Exception {
        JSONArray maps = new JSONArray(RestServletTest.get(agsRoot + "/?f=json", "*/*"));
        assertEquals(1, maps.length());
        assertEquals("world", maps.getJSONObject(0).getString("name"));
        assertEquals(agsRoot + "/world/MapServer", maps.getJSONObject(0).getString("path"));

        JSONObject mapServer = new JSONObject(RestServletTest.get(agsRoot + "/world/MapServer?f=json", "*/*"));
        assertEquals("world", mapServer.getString("mapName"));
        assertEquals(3857, mapServer.getJSONObject("spatialReference").getInt("wkid"));
        assertEquals(2, mapServer.getJSONObject("tileInfo").getJSONArray("lods").length());
    }

    @Test
    public void cacheTilesAreServedByLevelRowAndColumn() throws Exception {
        // Level 1 of the sample tiles: column 0 is the red tile, column 1 the green one.
        assertEquals(0xCC3333, tileCenter(agsRoot + "/world/MapServer/tile/1/0/0"));
        assertEquals(0x33CC33, tileCenter(agsRoot + "/world/MapServer/tile/1/0/1"));
    }

    @Test
    public void datasourcesAreListedAsFeatureServersWithTheirInfo() throws Exception {
        JSONArray datasources = new JSONArray(RestServletTest.get(featureRoot + "/?f=json", "*/*"));
        assertEquals(1, datasources.length());
        assertEquals(featureRoot + "/luqiao_mysql/FeatureServer", datasources.getJSONObject(0).getString("path"));

        // the datasource's spatial reference is its first table's (EPSG 4326 in the sample GeoPackage)
        JSONObject featureServer = new JSONObject(RestServletTest.get(featureRoot + "/luqiao_mysql/FeatureServer?f=json", "*/*"));
        assertEquals(4326, featureServer.getJSONObject("spatialReference").getInt("wkid"));
        assertEquals(3, featureServer.getJSONArray("layers").length());
    }

    /**
     * The ArcGIS REST client (FeatureServerClient and FeatureLayerQueryClient, as
     * ArcGISRestDataProvider starts them on its setting's address) on this server's FeatureServer.
     */
    @Test
    public void theArcGISRestClientReadsTheFeatureServer() throws Exception {
        ArcGISRestDataProviderSetting setting = new ArcGISRestDataProviderSetting();
        setting.restServiceRootURL = featureRoot + "/luqiao_mysql/FeatureServer";
        ProviderSetting providerSetting = new ProviderSetting("ags-luqiao", ArcGISRestDataProvider.class.getName());
        providerSetting.config = setting;
        ArcGISRestDataProvider provider = new ArcGISRestDataProvider();
        provider.setProviderContext(new DefaultProviderContext(providerSetting, new HashMap<String, String>()));

        String datasource = ArcGISCommontypesConversion.AGS_DATASOURCE_NAME;
        List<DatasetInfo> datasets = provider.getDatasetInfos(datasource);
        assertEquals(3, datasets.size());
        List<Feature> features = provider.getFeature(datasource, "point", new int[] {2}, null);
        assertEquals(1, features.size());
        Feature feature = features.get(0);
        int name = Arrays.asList(feature.fieldNames).indexOf("NAME");
        assertEquals("Tongyu bridge", feature.fieldValues[name]);
        assertEquals(1, feature.geometry.points.length);
    }

    /** The GeometryServer of a geometry component on the GeoTools geometry provider: a planar distance. */
    @Test
    public void theGeometryServerMeasuresADistance() throws Exception {
        String point = "{\"geometryType\":\"esriGeometryPoint\",\"geometry\":{\"x\":%d,\"y\":%d}}";
        String query = "?geometry1=" + URLEncoder.encode(String.format(point, 0, 0), "UTF-8") + "&geometry2="
                + URLEncoder.encode(String.format(point, 3000, 4000), "UTF-8") + "&sr=3857&f=json";
        JSONObject distance = new JSONObject(RestServletTest.get(geometryRoot + "/GeometryServer/distance" + query, "*/*"));
        assertEquals(5000, distance.getDouble("distance"), 1e-6);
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
