package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.providers.GeoPackageMapProvider;
import com.torrerio.services.providers.GeoPackageMapProviderSetting;
import com.torrerio.services.providers.GeoToolsGeometryProvider;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The REST interface of a published service: the server is built on the shipped config directory
 * (as BasicHandler does once the licence gate has passed) with one plain component whose
 * interface is the shipped "rest" entry, and requests under /services/{component}/rest go to its
 * services container, as ServiceDispatcherHandler hands them on.
 */
public class RestServletTest {
    private static Server server;
    private static ServerImpl gisServer;
    private static File configDir;
    private static String root;
    private static String mapRoot;
    private static String featureMapRoot;
    private static String dataRoot;
    private static String geometryRoot;

    /** A component with one method a REST client may call. */
    public static class Calculator {
        public int add(int a, int b) {
            return a + b;
        }
    }

    /** Hands each request to the server's services container, as ServiceDispatcherHandler does. */
    public static class Dispatcher extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void init() throws ServletException {
            try {
                gisServer = new ServerImpl();
                gisServer.setConfig(new XMLConfigImpl(configDir.getAbsolutePath())).setServletConfig(getServletConfig())
                        .init();
                gisServer.start();
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            gisServer.getServicesContainer().service(new ServiceRequest(request), response);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // The store of POST results, as BasicHandler activates it at start.
        TempObjRepository.createDefault();
        String services = startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"calculator\" class=\""
                + Calculator.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\"/>\n        <component name=\"map-luqiao\" class=\""
                + MapImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"gpkg-map-luqiao\"/>\n        <component name=\"geometry\" class=\""
                + GeometryComponentImpl.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"geometry-geotools\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"geometry-geotools\" class=\"" + GeoToolsGeometryProvider.class.getName()
                        + "\" enabled=\"true\"/>\n        <provider name=\"gpkg-map-luqiao\" class=\"" + GeoPackageMapProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + GeoPackageMapProviderSetting.class.getName() + "\"><filePath>"
                        + new File("src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath() + "</filePath></config></provider>"));
        root = services + "/calculator/rest";
        mapRoot = services + "/map-world/rest";
        featureMapRoot = services + "/map-luqiao/rest";
        dataRoot = services + "/data-luqiao/rest";
        geometryRoot = services + "/geometry/restjsr/v1/geometry";
    }

    /**
     * Starts the server in Jetty on 127.0.0.1 on a copy of the shipped config directory, its
     * services file changed by the caller, and answers the address of /iserver/services. The
     * sample GeoPackage of the shipped data service is given by its path from this module.
     */
    public static String startServer(UnaryOperator<String> editServices) throws Exception {
        configDir = Files.createTempDirectory("rest-config").toFile();
        File shipped = new File("src/main/webapp/WEB-INF");
        FileUtils.copyFile(new File(shipped, "iserver-system.xml"), new File(configDir, "iserver-system.xml"));
        String services = FileUtils.readFileToString(new File(shipped, "iserver-services.xml"), StandardCharsets.UTF_8);
        services = services.replace("001_com/src/main/webapp/WEB-INF/data/", new File(shipped, "data").getAbsolutePath() + "/");
        FileUtils.writeStringToFile(new File(configDir, "iserver-services.xml"), editServices.apply(services),
                StandardCharsets.UTF_8);

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        ServletHolder holder = new ServletHolder(new Dispatcher());
        holder.setInitOrder(0);
        context.addServlet(holder, "/services/*");
        server.setHandler(context);
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return "http://127.0.0.1:" + port + "/iserver/services";
    }

    /** The GIS server that startServer built. */
    public static ServerImpl gisServer() {
        return gisServer;
    }

    /** The named component of that server, once its asynchronous build is done (at most 30 seconds). */
    public static Object component(String name) throws InterruptedException {
        for (int i = 0; i < 300 && !gisServer.getAllComponents().containsKey(name); i++) {
            Thread.sleep(100);
        }
        return gisServer.getAllComponents().get(name);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The GIS server is left running: its stop deregisters the JVM-wide SQLite driver that
        // later tests in this JVM use.
        server.stop();
        FileUtils.deleteQuietly(configDir);
    }

    private static byte[] getBytes(String url, String accept) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", accept);
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = posted(url, body);
        assertEquals(url, 201, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection posted(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return connection;
    }

    public static String get(String url, String accept) throws Exception {
        return new String(getBytes(url, accept), StandardCharsets.UTF_8);
    }

    @Test
    public void resourceTreeIsListedInJsonAndHtml() throws Exception {
        JSONArray children = new JSONArray(get(root + "/", "application/json"));
        assertEquals(1, children.length());
        assertEquals("domainComponents", children.getJSONObject(0).getString("name"));
        assertTrue(children.getJSONObject(0).getString("path").endsWith("/rest/domainComponents"));

        JSONArray components = new JSONArray(get(root + "/domainComponents.json", "*/*"));
        assertEquals(Collections.singletonList("Calculator"),
                Collections.singletonList(components.getJSONObject(0).getString("name")));

        String html = get(root + "/domainComponents.html", "*/*");
        assertTrue(html, html.contains("<a href=\"" + root + "/domainComponents/Calculator.html\">Calculator</a>"));
    }

    @Test
    public void domainComponentMethodIsCalledWithUrlParameters() throws Exception {
        assertEquals("5", get(root + "/domainComponents/Calculator/addResult.json?arg0=2&arg1=3", "*/*").trim());
    }

    @Test
    public void mapServiceListsItsMapsAndServesMapInfoAndTiles() throws Exception {
        JSONArray maps = new JSONArray(get(mapRoot + "/maps.json", "*/*"));
        assertEquals(1, maps.length());
        assertEquals("world", maps.getJSONObject(0).getString("name"));
        assertTrue(maps.getJSONObject(0).getString("path").endsWith("/rest/maps/world"));

        JSONObject map = new JSONObject(get(mapRoot + "/maps/world.json", "*/*"));
        assertEquals("world", map.getString("name"));
        assertEquals(3857, map.getJSONObject("prjCoordSys").getInt("epsgCode"));

        // Level 1 of the sample tiles: tile 0/0 is the red one, tile 1/0 the green one.
        double scale = map.getJSONArray("visibleScales").getDouble(1);
        assertEquals(0xCC3333, tileCenter(mapRoot + "/maps/world/tileImage.png?scale=" + scale + "&x=0&y=0"));
        assertEquals(0x33CC33, tileCenter(mapRoot + "/maps/world/tileImage.png?scale=" + scale + "&x=1&y=0"));
    }

    @Test
    public void mapInfoIsEncodedAsXml() throws Exception {
        Document map = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(getBytes(mapRoot + "/maps/world.xml", "*/*")));
        XPath xpath = XPathFactory.newInstance().newXPath();
        assertEquals("world", xpath.evaluate("/*/name", map));
        assertEquals("3857", xpath.evaluate("/*/prjCoordSys/epsgCode", map));
    }

    private static int tileCenter(String url) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(getBytes(url, "*/*")));
        assertEquals(256, image.getWidth());
        return image.getRGB(128, 128) & 0xFFFFFF;
    }

    @Test
    public void mapQueryPostedAsTheClientSendsItAnswersTheFeatures() throws Exception {
        JSONObject posted = new JSONObject(post(featureMapRoot + "/maps/luqiao_mysql/queryResults.json?returnContent=true",
                "{\"queryMode\":\"SqlQuery\",\"queryParameters\":{\"queryParams\":[{\"name\":\"point@luqiao_mysql\","
                        + "\"attributeFilter\":\"CODE > 101\"}]}}"));
        JSONArray features = posted.getJSONArray("recordsets").getJSONObject(0).getJSONArray("features");
        assertEquals(2, features.length());
    }

    @Test
    public void featuresAreQueriedBySqlAndAnInjectedFilterIsRefused() throws Exception {
        String featureResults = dataRoot + "/data/featureResults.json?returnContent=true";
        String query = "{\"getFeatureMode\":\"SQL\",\"datasetNames\":[\"luqiao_mysql:point\"],"
                + "\"queryParameter\":{\"attributeFilter\":\"%s\"}}";
        JSONObject result = new JSONObject(post(featureResults, String.format(query, "CODE > 101")));
        assertEquals(2, result.getJSONArray("features").length());
        assertEquals("Tongyu bridge", result.getJSONArray("features").getJSONObject(0).getJSONArray("fieldValues").getString(0));

        assertEquals(400, posted(featureResults, String.format(query, "CODE > 101; DROP TABLE point")).getResponseCode());

        // the dataset's queued edits as a page (no message queue here: none)
        String page = get(dataRoot + "/data/datasources/luqiao_mysql/datasets/point/mqfeatures.html", "*/*");
        assertTrue(page, page.contains("<h1>mqfeatures</h1>") && page.contains("mqFeatureCount: 0"));
    }

    /**
     * A field lists its statistics (/fields/{field}/{mode}); each asks the data provider, which here,
     * the GeoPackage one, computes none (400 with its refusal; the engine's provider computes them).
     */
    @Test
    public void fieldStatisticsReachTheProvider() throws Exception {
        String field = dataRoot + "/data/datasources/luqiao_mysql/datasets/point/fields/CODE";
        assertTrue(get(field + ".html", "*/*").contains("<a href=\"" + field + "/MAX.html\">MAX</a>"));
        HttpURLConnection max = (HttpURLConnection) new URL(field + "/MAX.json").openConnection();
        assertEquals(400, max.getResponseCode());
        assertTrue(IOUtils.toString(max.getErrorStream(), StandardCharsets.UTF_8).contains("notsupported: statistic"));
    }

    /** The fields' child resources are the fields themselves (/fields/{field}). */
    @Test
    public void fieldsListTheFieldsAsChildResources() throws Exception {
        String fields = dataRoot + "/data/datasources/luqiao_mysql/datasets/point/fields";
        JSONArray children = new JSONArray(get(fields + ".json?returnChildResourceInfos=true", "*/*"));
        assertEquals(fields + "/CODE", children.getJSONObject(1).getString("path"));
    }

    /** A layer's legend: a layer group gets the group icon, at the asked size. */
    @Test
    public void layerLegendIsAnImage() throws Exception {
        BufferedImage legend = ImageIO.read(new ByteArrayInputStream(getBytes(featureMapRoot
                + "/maps/luqiao_mysql/layers/luqiao_mysql/legend.png?width=20&height=20", "*/*")));
        assertEquals(20, legend.getWidth());
    }

    /** A legend larger than a map image the server draws is refused (400), not drawn. */
    @Test
    public void anOversizedLegendIsRefused() throws Exception {
        assertEquals(400, ((HttpURLConnection) new URL(featureMapRoot
                + "/maps/luqiao_mysql/layers/luqiao_mysql/legend.png?width=3000&height=3000").openConnection()).getResponseCode());
    }

    /** A split request of more sections than the server keeps is refused (400), not held. */
    @Test
    public void aSplitRequestOfTooManySectionsIsRefused() throws Exception {
        assertEquals(400, ((HttpURLConnection) new URL(root
                + "/domainComponents.json?jsonpUserID=u1&sectionCount=20000&sectionIndex=0").openConnection()).getResponseCode());
    }

    /** A resource string with quotes stays inside the HTML attribute it is written in. */
    @Test
    public void quotesInAResourceStringStayInsideTheirAttribute() throws Exception {
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("url", "/maps/the \"old\" map");
        page.put("supportedPostfixs", Collections.singletonList("json"));
        String html = new com.torrerio.services.rest.encoders.TemplateEncoder("resource.ftl")
                .toRepresentation(org.restlet.data.MediaType.TEXT_HTML, page).getText();
        assertTrue(html, html.contains("<a href=\"/maps/the &quot;old&quot; map.json\">json</a>"));
    }

    @Test
    public void vectorTileIsEncodedAsMapboxVectorTile() throws Exception {
        VectorTile.Tile tile = VectorTile.Tile.parseFrom(getBytes(featureMapRoot + "/maps/luqiao_mysql/tileFeature.mvt?scale=0.0001&x=0&y=0", "*/*"));
        java.util.Map<String, Integer> features = new java.util.HashMap<>();
        for (VectorTile.Tile.Layer layer : tile.getLayersList()) {
            features.put(layer.getName(), layer.getFeaturesCount());
        }
        assertEquals(Integer.valueOf(3), features.get("point@luqiao_mysql"));
        assertTrue(features.containsKey("line@luqiao_mysql"));

        // At the map's own scale the tile holds the town regions as well.
        double scale = new JSONObject(get(featureMapRoot + "/maps/luqiao_mysql.json", "*/*")).getDouble("scale");
        VectorTile.Tile whole = VectorTile.Tile.parseFrom(getBytes(featureMapRoot + "/maps/luqiao_mysql/tileFeature.mvt?scale=" + scale + "&x=0&y=0", "*/*"));
        java.util.Map<String, Integer> layers = new java.util.HashMap<>();
        for (VectorTile.Tile.Layer layer : whole.getLayersList()) {
            layers.put(layer.getName(), layer.getFeaturesCount());
        }
        assertEquals(layers.toString(), Integer.valueOf(2), layers.get("town@luqiao_mysql"));
    }

    /** A dataset's own vector tile (/data/.../datasets/{dataset}/tileFeature.mvt), from its top left corner: the sample's three points. */
    @Test
    public void datasetVectorTileHoldsItsFeatures() throws Exception {
        VectorTile.Tile tile = VectorTile.Tile.parseFrom(getBytes(dataRoot
                + "/data/datasources/luqiao_mysql/datasets/point/tileFeature.mvt?scale=0.000001&x=0&y=0", "*/*"));
        assertEquals(1, tile.getLayersCount());
        assertEquals(3, tile.getLayers(0).getFeaturesCount());
    }

    /**
     * The geometry service (/v1/geometry, Jersey on "restjsr") of a geometry component on the
     * GeoTools geometry provider, which needs no engine: its operations, and the distance of two
     * points two degrees apart along the WGS 84 equator in kilometres.
     */
    @Test
    public void theGeometryServiceListsItsOperationsAndMeasuresADistance() throws Exception {
        component("geometry");
        JSONArray children = new JSONArray(get(geometryRoot + ".json", "application/json"));
        assertEquals(5, children.length());
        assertEquals(geometryRoot + "/distance", children.getJSONObject(1).getString("path"));
        assertTrue(get(geometryRoot + ".html", "text/html").contains("<a href=\"" + geometryRoot + "/distance.html\">distance</a>"));

        String query = "?point2Ds=" + URLEncoder.encode("[{\"x\":0,\"y\":0},{\"x\":2,\"y\":0}]", "UTF-8")
                + "&prjCoordSys=" + URLEncoder.encode("{\"epsgCode\":4326}", "UTF-8") + "&unit=KILOMETER";
        JSONObject measured = new JSONObject(get(geometryRoot + "/distance.json" + query, "application/json"));
        assertEquals(222.639, measured.getDouble("distance"), 0.01);
        assertEquals("KILOMETER", measured.getString("unit"));
    }

    @Test
    public void mapLayersArePostedAsATemporaryLayerSetAndKept() throws Exception {
        JSONObject posted = new JSONObject(post(featureMapRoot + "/maps/luqiao_mysql/tempLayersSet.json", ""));
        String id = posted.getString("newResourceID");
        java.util.List<?> kept = (java.util.List<?>) TempObjRepository.getInstance().get("tempLayers", id);
        assertEquals(1, kept.size());
        assertEquals("luqiao_mysql", ((com.torrerio.services.components.commontypes.Layer) kept.get(0)).name);
    }

    /** A request after one that could not build the REST application is answered too, not left waiting. */
    @Test
    public void aRequestAfterAFailedStartIsAnswered() throws Exception {
        Server bare = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(new RestServlet()), "/rest/*");
        bare.setHandler(context);
        bare.start();
        try {
            URL url = new URL("http://127.0.0.1:" + ((ServerConnector) bare.getConnectors()[0]).getLocalPort() + "/iserver/rest/maps.json");
            for (int i = 0; i < 2; i++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(30000);
                assertEquals(500, connection.getResponseCode());
            }
        } finally {
            bare.stop();
        }
    }
}
