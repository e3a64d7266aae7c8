package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The distributed tile job of the management REST (/manager/tilejobs) on the shipped server, past
 * the licence gate: the tile master of handlers.xml takes the job for the map service map-world,
 * hands its task to this server's own tile worker, which draws the tiles from the map and stores
 * them in the SMTiles store the job names.
 */
public class TileJobTest {
    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * module folder.
     */
    static final File ZXY_TILES = new File("src/main/webapp/WEB-INF/data/zxytiles/world");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        // The SQLite driver is registered again once the server is down, so later jdbc:sqlite
        // connections in this JVM find a driver.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aTileJobFillsTheStoreWithTheTilesOfTheMap() throws Exception {
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.startPastLicenceGate(webapp);
        String admin = ManagementRestTest.login("admin", "Admin-123");
        File store = folder.newFolder("smtiles");
        String job = job("map-world", store);
        // a job on a map component names the map it is cut from
        StringBuilder refused = new StringBuilder();
        // Removing mapName together with its trailing comma keeps the JSON valid.
        int code = ManagementRestTest.send("POST", "/manager/tilejobs.json", job.replace("\"mapName\":\"world\",", ""), admin, refused);
        assertTrue(refused.toString(), code >= 400 && refused.indexOf("\"succeed\":false") >= 0);
        assertTrue(refused.toString(), refused.indexOf("mapName is necessary") >= 0);
        StringBuilder jobs = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/tilejobs.json", null, admin, jobs));
        // The refused job must not have been created.
        assertEquals("[]", jobs.toString().trim());

        assertStoreHoldsTheMapTiles(store, runToCompletion(job, admin));
    }

    /** A job on the map world of a service: level 1 of Web Mercator, the world, an SMTiles store. */
    static String job(String service, File store) {
        // level 1 of Web Mercator (tiles of 256 pixels, 2 x 2 over the world), at the server's 96 dpi
        double scale = 1 / TileTool.resolutionToScale(78271.51696402048, 96, Unit.METER);
        // Half the Web Mercator world width in metres, π × 6378137.
        double world = 20037508.342789244;
        return "{\"dataConnectionString\":\"" + service + "\",\"mapName\":\"world\",\"scaleDenominators\":[" + scale + "],"
                + "\"originalPoint\":{\"x\":" + (-world) + ",\"y\":" + world + "},"
                + "\"cacheBounds\":{\"leftBottom\":{\"x\":" + (-world) + ",\"y\":" + (-world) + "},\"rightTop\":{\"x\":" + world + ",\"y\":" + world + "}},"
                + "\"epsgCode\":3857,\"format\":\"PNG\",\"tileType\":\"Image\","
                + "\"storeConfig\":{\"type\":\"SMTiles\",\"outputPath\":\"" + store.getAbsolutePath().replace("\\", "/") + "\"}}";
    }

    /** The job posted and waited for until completed; the number of tiles it counted. */
    static int runToCompletion(String job, String admin) throws Exception {
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 201, ManagementRestTest.send("POST", "/manager/tilejobs.json", job, admin, created));
        Matcher id = Pattern.compile("\"newResourceID\":\"([^\"]+)\"").matcher(created);
        assertTrue(created.toString(), id.find());
        return completed("/manager/tilejobs/" + id.group(1) + ".json", admin);
    }

    /** Waits until the job at the path has COMPLETED; the number of tiles it counted. */
    static int completed(String path, String admin) throws Exception {
        StringBuilder state = new StringBuilder();
        // Polls every 500 ms for at most two minutes; the first request is made only after the
        // first sleep.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && state.indexOf("\"runState\":\"COMPLETED\"") < 0) {
            Thread.sleep(500);
            state.setLength(0);
            assertEquals(200, ManagementRestTest.send("GET", path, null, admin, state));
        }
        // After a timeout, the assertion message carries the last answer received.
        assertTrue(state.toString(), state.indexOf("\"runState\":\"COMPLETED\"") >= 0);
        // The first "total" in the answer is taken as the job's tile count.
        Matcher total = Pattern.compile("\"total\":(\\d+)").matcher(state);
        assertTrue(state.toString(), total.find());
        return Integer.parseInt(total.group(1));
    }

    static void assertStoreHoldsTheMapTiles(File store, int total) throws Exception {
        // level 1 holds 2 x 2 tiles
        assertEquals(4, total);
        Collection<File> files = FileUtils.listFiles(store, new String[] { "smtiles" }, true);
        // The store is searched recursively and must hold a single .smtiles file.
        assertEquals(1, files.size());
        String database = "jdbc:sqlite:" + files.iterator().next().getAbsolutePath();
        try (Connection connection = DriverManager.getConnection(database)) {
            try (ResultSet count = connection.createStatement().executeQuery("select count(*) from tiles")) {
                assertEquals(total, count.getInt(1));
            }
            // the north-west and south-east tiles are the map's tiles 1/0/0 and 1/1/1
            assertEquals(colour("1/0/0.png"), colour(connection, 0, 0));
            assertEquals(colour("1/1/1.png"), colour(connection, 1, 1));
        }
    }

    static int colour(String zxyTile) throws Exception {
        BufferedImage image = ImageIO.read(new File(ZXY_TILES, zxyTile));
        // The centre pixel of a 256-pixel tile is compared as a sample, not the whole image.
        return image.getRGB(128, 128);
    }

    private static int colour(Connection connection, int column, int row) throws Exception {
        try (PreparedStatement query = connection.prepareStatement("select tile_data from tiles where tile_column = ? and tile_row = ?")) {
            query.setInt(1, column);
            query.setInt(2, row);
            try (ResultSet tile = query.executeQuery()) {
                assertTrue(tile.next());
                return ImageIO.read(new ByteArrayInputStream(tile.getBytes(1))).getRGB(128, 128);
            }
        }
    }
}
