package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import geotrellis.raster.histogram.Histogram;
import geotrellis.raster.histogram.StreamingHistogram$;
import geotrellis.store.LayerId;
import geotrellis.store.hadoop.HadoopAttributeStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import io.circe.Encoder$;
import scala.collection.JavaConverters;

/**
 * A map service on GeoTrellisMapProvider over a GeoTrellis layer catalog on local files (one
 * 256 x 256 tile over (0, 0, 256, 256), written as GeotrellisGridValueTest writes it, with the
 * histogram attribute an ingest stores beside a layer), served by the Map component's REST
 * interface of the running server, started past the licence gate.
 */
public class GeoTrellisMapServiceTest {
    private static final int SIZE = 256;

    @BeforeClass
    public static void start() throws Exception {
        File catalog = Files.createTempDirectory("geotrellis").toFile();
        GeotrellisGridValueTest.writeLayer(catalog, "dem", SIZE);
        int[] cells = new int[SIZE * SIZE];
        for (int i = 0; i < cells.length; i++) {
            // Cell value is 10 × row + column, e.g. i = 257 gives 10 + 1 = 11; values run from 0
            // at index 0 to 2805 at the last index.
            cells[i] = 10 * (i / SIZE) + i % SIZE;
        }
        Histogram<Object> histogram = StreamingHistogram$.MODULE$.fromTile(geotrellis.raster.IntArrayTile$.MODULE$.apply(cells, SIZE, SIZE));
        // Stored under LayerId("dem", 0) as the attribute "histogram", a vector of one histogram
        // encoded as doubles.
        HadoopAttributeStore.apply(new Path(catalog.toURI()), new Configuration()).write(new LayerId("dem", 0), "histogram",
                JavaConverters.asScalaBufferConverter(Collections.singletonList(histogram)).asScala().toVector(),
                Encoder$.MODULE$.encodeVector(geotrellis.raster.package$.MODULE$.histogramDoubleEncoder()));
        File webapp = WebAppStartTest.copy();
        // Each replacement needs the closing tag with exactly this indentation; the provider and
        // component go before it.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-services.xml"), "    </providers>",
                "        <provider class=\"com.torrerio.services.providers.GeoTrellisMapProvider\" enabled=\"true\" name=\"geotrellis-map\">\n"
                        + "            <config class=\"com.torrerio.services.providers.GeoTrellisMapProviderSetting\">\n"
                        + "                <connInfo><alias>dem</alias><engineType>GEOTRELLISFILE</engineType><server>"
                        + catalog.getAbsolutePath() + "</server></connInfo>\n"
                        + "            </config>\n        </provider>\n    </providers>",
                "    </components>",
                "        <component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\" interfaceNames=\"rest\" name=\"map-dem\" providers=\"geotrellis-map\">\n"
                        + "            <config class=\"com.torrerio.services.components.MapConfig\"/>\n        </component>\n    </components>");
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    /**
     * The layer's map image at its own resolution over a view twice as wide as the tile: the
     * stored cells are drawn opaque in the colour ramp over the histogram's range, and the image
     * is transparent left and right of them, where no cell lies. A raster function given with the
     * image is decoded by its JSON decoder (the NDVI type keeps a single band's drawing).
     */
    @Test
    public void mapImageIsDrawnFromStoredCellsAndTransparentElsewhere() throws Exception {
        String[] maps = WebAppStartTest.get("/services/map-dem/rest/maps.json");
        assertEquals(maps[1], "200", maps[0]);
        assertTrue(maps[1], maps[1].contains("dem"));

        // x from -128 to 384 is 512 units over 512 pixels, one unit per pixel: the tile's x 0..256
        // falls on pixels 128..383, so pixels 60 and 450 lie outside it, 200 and 300 inside.
        String view = "width=512&height=256&transparent=true&viewBounds="
                + URLEncoder.encode("{\"leftBottom\":{\"x\":-128,\"y\":0},\"rightTop\":{\"x\":384,\"y\":256}}", "UTF-8");
        // Both band indices are 0 on the single-band layer.
        String ndvi = "&rasterfunction=" + URLEncoder.encode("{\"type\":\"NDVI\",\"redIndex\":0,\"nirIndex\":0}", "UTF-8");
        for (String query : new String[] { view, view + ndvi }) {
            BufferedImage image = image("/services/map-dem/rest/maps/dem/image.png?" + query);
            assertEquals(512, image.getWidth());
            assertEquals(256, image.getHeight());
            // Rows 8, 68, 128, 188 and 248.
            for (int y = 8; y < 256; y += 60) {
                // >>> 24 keeps only the alpha byte: 0 is transparent, 0xff opaque.
                assertEquals(query, 0, image.getRGB(60, y) >>> 24);
                assertEquals(query, 0xff, image.getRGB(200, y) >>> 24);
                assertEquals(query, 0xff, image.getRGB(300, y) >>> 24);
                assertEquals(query, 0, image.getRGB(450, y) >>> 24);
            }
            // low values (top left of the tile) and high ones (bottom right) in other colours
            assertTrue(query, image.getRGB(130, 2) != image.getRGB(380, 250));
        }
    }

    /**
     * A GeoTrellis image layer posted as a temporary layer set, with a colour map of its own, draws
     * the map image asked with that set: the stored cells in the posted colour.
     */
    @Test
    public void postedImageLayerStylesMapImage() throws Exception {
        String[] created = WebAppStartTest.send("POST", "/services/map-dem/rest/maps/dem/tempLayersSet.json",
                "[{\"type\":\"GEOTRELLISIMAGELAYER\",\"name\":\"dem\",\"visible\":true,\"displayMode\":\"SINGLE\","
                        + "\"bandIndex\":0,\"colorMap\":\"0:ff0000ff;3000:ff0000ff\"}]");
        assertEquals(created[1], "201", created[0]);
        // The new resource ID is what the image request passes as layersID.
        String id = new JSONObject(created[1]).getString("newResourceID");

        BufferedImage image = image("/services/map-dem/rest/maps/dem/image.png?layersID=" + id + "&width=512&height=256&transparent=true&viewBounds="
                + URLEncoder.encode("{\"leftBottom\":{\"x\":-128,\"y\":0},\"rightTop\":{\"x\":384,\"y\":256}}", "UTF-8"));
        for (int y = 8; y < 256; y += 60) {
            assertEquals(0, image.getRGB(60, y) >>> 24);
            assertEquals(0xffff0000, image.getRGB(200, y));
            assertEquals(0xffff0000, image.getRGB(300, y));
        }
    }

    private static BufferedImage image(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebAppStartTest.root + path).openConnection();
        // Checked first, because ImageIO.read gives null rather than an error for a body that is
        // no image.
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return ImageIO.read(in);
        }
    }
}
