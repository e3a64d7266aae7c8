package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.geotools.data.DataUtilities;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A map service on a folder of shapefiles (ShapeFileMapProvider, its map styled by the shipped
 * default Mapbox style) in the shipped server past the licence gate: the map has a layer for the
 * point shapefile, a query posted to the REST interface answers its features by attribute, and
 * its UTFGrid (MapImpl over the provider's query, kept in the map's UTFGrid tile store) keys each
 * feature's cell to its attributes.
 */
public class ShapeFileMapServiceTest {
    private static File webapp;
    private static File shapes;
    private static String map;
    private static ShapeFileDataProvider data;

    @BeforeClass
    public static void start() throws Exception {
        // A static @BeforeClass cannot use a @Rule folder. The directory is deleted in stop().
        shapes = java.nio.file.Files.createTempDirectory("shapes").toFile();
        ShapefileDataStore store = new ShapefileDataStore(new File(shapes, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        ProviderSetting setting = new ProviderSetting("shp-data", ShapeFileDataProvider.class.getName());
        ShapeFileDataProviderSetting dataSetting = new ShapeFileDataProviderSetting();
        dataSetting.setShpDir(shapes.getAbsolutePath());
        // The data provider and the map provider configured below both read the shapefile as
        // UTF-8.
        dataSetting.setCharset("UTF-8");
        setting.config = dataSetting;
        data = (ShapeFileDataProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(setting, new ArrayList<Object>(), true);
        // The gate (121.38, 28.58) and the bridge (121.40, 28.60) span 0.02 degrees each way: the
        // map's extent.
        data.addFeatures("point", "point", Arrays.asList(feature("gate", 121.38, 28.58), feature("bridge", 121.40, 28.60)));
        // The map is named after the shapefile folder.
        map = shapes.getName();

        webapp = WebAppStartTest.copy();
        // The map provider and a MapImpl component over it are inserted right after the opening
        // <providers> and <components> tags. The UTFGrid cache is turned on and kept under the
        // shapefile folder.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-services.xml"), "<providers>", "<providers>\n"
                + "<provider class=\"" + ShapeFileMapProvider.class.getName() + "\" enabled=\"true\" name=\"shp-map\">"
                + "<config class=\"" + ShapeFileMapProviderSetting.class.getName() + "\"><shpDir>" + shapes.getAbsolutePath()
                + "</shpDir><charset>UTF-8</charset></config></provider>",
                "<components>", "<components>\n<component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\""
                + " interfaceNames=\"rest\" name=\"map-shapes\" providers=\"shp-map\"><config class=\"com.torrerio.services.components.MapConfig\">"
                + "<useUTFGridCache>true</useUTFGridCache><outputPath>" + new File(shapes, "output").getAbsolutePath()
                + "</outputPath></config></component>");
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    private static Feature feature(String name, double x, double y) {
        Feature feature = new Feature();
        feature.fieldNames = new String[] {"NAME"};
        feature.fieldValues = new String[] {name};
        feature.geometry = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(x, y)}, GeometryType.POINT);
        return feature;
    }

    @AfterClass
    public static void stop() throws Exception {
        // The server stops before its webapp copy and shapefile folder are deleted.
        WebAppStartTest.stop();
        FileUtils.deleteQuietly(webapp);
        FileUtils.deleteQuietly(shapes);
    }

    @Test
    public void theMapHasALayerPerShapefileAndAnswersAQueryByAttribute() throws Exception {
        String root = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/map-shapes/rest/maps/" + map;
        JSONArray layers = new JSONArray(send("GET", root + "/layers.json", null));
        JSONArray subLayers = layers.getJSONObject(0).getJSONObject("subLayers").getJSONArray("layers");
        // One shapefile in the folder gives exactly one sublayer.
        assertEquals(1, subLayers.length());
        assertEquals("point", subLayers.getJSONObject(0).getString("name"));

        JSONObject result = new JSONObject(send("POST", root + "/queryResults.json?returnContent=true",
                "{\"queryMode\":\"SqlQuery\",\"queryParameters\":{\"queryParams\":[{\"name\":\"point\",\"attributeFilter\":\"NAME = 'gate'\"}]}}"));
        JSONArray features = result.getJSONArray("recordsets").getJSONObject(0).getJSONArray("features");
        assertEquals(1, features.length());
        JSONArray values = features.getJSONObject(0).getJSONArray("fieldValues");
        // Checked with contains, so the order of the feature's fields does not matter.
        assertEquals(true, values.toList().contains("gate"));
    }

    @Test
    public void utfGridKeysTheCellsOfEachFeature() throws Exception {
        String root = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/map-shapes/rest/maps/" + map;
        JSONObject info = new JSONObject(send("GET", root + ".json", null));
        JSONObject view = info.getJSONObject("viewBounds");
        // A scale at which tile 0/0 is 0.032 degrees wide: it starts at the map's top-left corner
        // and holds the map (0.02 degrees), the bridge on its top row, the gate in its first column.
        double scale = info.getDouble("scale") * (view.getDouble("right") - view.getDouble("left")) / 0.032;
        // The map's scale times view width over 0.032: with a view 0.02 degrees wide, 0.625 times
        // the map's scale.
        JSONObject grid = new JSONObject(send("GET", root + "/utfgrid.json?scale=" + scale
                + "&x=0&y=0&layerNames=%5B%22point%22%5D", null));
        JSONArray rows = grid.getJSONArray("grid");
        // One grid character per 4×4 pixels: 256 / 4 = 64 rows.
        assertEquals(256 / 4, rows.length());
        // Leading spaces are trimmed so the first keyed cell of the top row is found. The bridge
        // lies on the map's top edge.
        assertEquals("bridge", nameOfCell(grid, rows.getString(0).trim().charAt(0)));
        int gateRow = 1;
        // Rows whose first column is blank are skipped down to the gate, which lies on the map's
        // left edge. If no such row exists, getString throws past the last row.
        while (rows.getString(gateRow).charAt(0) == ' ') {
            gateRow++;
        }
        assertEquals("gate", nameOfCell(grid, rows.getString(gateRow).charAt(0)));

        // The map keeps the grid in its UTFGrid tile store: a feature added later is not in the
        // grid it answers again.
        data.addFeatures("point", "point", Arrays.asList(feature("pier", 121.39, 28.59)));
        JSONObject again = new JSONObject(send("GET", root + "/utfgrid.json?scale=" + scale
                + "&x=0&y=0&layerNames=%5B%22point%22%5D", null));
        // similar compares the JSON content. The message shows the grid answered the second time.
        assertTrue(again.toString(), grid.similar(again));
    }

    /** The NAME of the feature whose key a grid character stands for (UTFGrid's key encoding). */
    private static String nameOfCell(JSONObject grid, char cell) {
        // UTFGrid writes key index i as code point i + 32 and skips 34 ('"') and 92 ('\').
        // Decoding undoes the skips from the higher one down. For example '#' (35) becomes 34, key
        // index 2.
        int index = cell;
        if (index >= 93) {
            index--;
        }
        if (index >= 35) {
            index--;
        }
        String key = grid.getJSONArray("keys").getString(index - 32);
        return grid.getJSONObject("data").getJSONObject(key).getString("NAME");
    }

    private static String send(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // An error status has its body on the error stream, which may be null. That case reads as
        // an empty text.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            // Any 2xx counts as 200. Any other status fails with the body as message.
            assertEquals(text, 200, code < 300 ? 200 : code);
            return text;
        }
    }
}
