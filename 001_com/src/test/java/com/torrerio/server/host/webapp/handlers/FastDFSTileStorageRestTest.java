package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import fastdfs.FastDFSServer;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.DriverManager;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A FastDFS tile storage on the replacement of stubs/fastdfs (a tracker, a storage and a FastDHT server on loopback,
 * started here), through the management REST of the shipped server past the licence gate: the storage added
 * (/manager/tilestorages) connects, a tile job of map-world's levels 0 and 1 fills it, and a map service over
 * FastDFSTileProvider, added as a provider and a component, answers its tiles with the colours of the source's tiles.
 * A storage whose tracker port is closed is not connected, and a tile job into it is refused.
 */
public class FastDFSTileStorageRestTest {
    /**
     * Started inside the test with start(0, 0, 0) and stopped in stop(); the ports the test uses
     * are read back through trackerPort() and dhtPort().
     */
    private final FastDFSServer fastdfs = new FastDFSServer();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        // As in HandlerTreeTest, the server's stop deregisters the SQLite driver, so it is put
        // back for the other tests of this JVM.
        DriverManager.registerDriver(new org.sqlite.JDBC());
        fastdfs.stop();
    }

    private static String get(String path, String admin) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 200, ManagementRestTest.send("GET", path, null, admin, answer));
        return answer.toString();
    }

    @Test
    public void aTileJobFillsTheStorageAndAMapServiceReadsItsTiles() throws Exception {
        fastdfs.start(0, 0, 0);
        // the management requests that publish a service answer once its build has ended (the server waits 2 s by default)
        System.setProperty("com.torrerio.server.waitBuildBeanTimeout", "60000");
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        String admin = ManagementRestTest.login("admin", "Admin-123");
        // One fragment serves both the storage and the provider's config, so the job writes to the
        // same tracker and DHT group the map service reads from.
        String servers = "\"fdfsTrackers\":[\"127.0.0.1:" + fastdfs.trackerPort() + "\"],\"fdhtGroups\":[[\"127.0.0.1:"
                + fastdfs.dhtPort() + "\"]]";
        String storage = "{\"type\":\"FastDFS\"," + servers + "}";
        assertEquals(201, ManagementRestTest.send("POST", "/manager/tilestorages.json", "{\"id\":\"fastdfs\",\"tileSourceInfo\":" + storage + "}", admin));
        assertTrue(get("/manager/tilestorages/fastdfs.json", admin).contains("\"connct\":true"));

        // level 0 (one tile) before the job's level 1 (2 x 2 tiles)
        String job = TileJobTest.job("map-world", folder.getRoot());
        double level0 = 1 / TileTool.resolutionToScale(156543.03392804097, 96, Unit.METER);
        // The computed denominator goes in front of the job's own denominators, so index 0 is
        // level 0 and index 1 is level 1.
        job = job.replace("\"scaleDenominators\":[", "\"scaleDenominators\":[" + level0 + ",");
        // Everything from "storeConfig" on is cut and replaced by the FastDFS storage and the
        // closing brace, so storeConfig has to be the job's last member. The storage string is
        // then in the job verbatim, which the replace further down relies on.
        job = job.substring(0, job.indexOf("\"storeConfig\":")) + "\"storeConfig\":" + storage + "}";
        // 5 tiles: one at level 0 plus 2 x 2 at level 1.
        assertEquals(5, TileJobTest.runToCompletion(job, admin));
        assertTrue(get("/manager/tilestorages/fastdfs.json", admin).contains("\"mapName\":\"world\""));

        assertEquals(201, ManagementRestTest.send("POST", "/manager/providers.json", "{\"name\":\"fastdfs-world\",\"type\":"
                + "\"com.torrerio.services.providers.FastDFSTileProvider\",\"enabled\":true,\"config\":{" + servers + "}}", admin));
        assertEquals(201, ManagementRestTest.send("POST", "/manager/components.json", "{\"name\":\"map-fastdfs\",\"type\":"
                + "\"com.torrerio.services.components.impl.MapImpl\",\"interfaceNames\":\"rest\",\"providers\":\"fastdfs-world\","
                + "\"enabled\":true,\"config\":{}}", admin));
        String map = "/services/map-fastdfs/rest/maps/world";
        // visibleScales is indexed by level, so the z of each tile name picks its scale.
        JSONArray scales = new JSONObject(get(map + ".json", admin)).getJSONArray("visibleScales");
        for (String tile : new String[] { "0/0/0", "1/0/0", "1/1/0", "1/0/1", "1/1/1" }) {
            String[] zxy = tile.split("/");
            BufferedImage image = ImageIO.read(new URL("http://127.0.0.1:" + WebAppStartTest.port() + "/iserver" + map
                    + "/tileImage.png?scale=" + scales.getDouble(Integer.parseInt(zxy[0])) + "&x=" + zxy[1] + "&y=" + zxy[2]));
            // One pixel, (128, 128), is compared with the colour TileJobTest gives for the source
            // tile of the same name.
            assertEquals(tile, TileJobTest.colour(tile + ".png"), image.getRGB(128, 128));
        }

        int closed;
        // The socket is bound to a free port and closed at once, leaving a port with no listener
        // for the tracker address.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The match includes the colon and the closing quote, so only the tracker port changes and
        // the DHT port stays as it was.
        String unreachable = storage.replace(":" + fastdfs.trackerPort() + "\"", ":" + closed + "\"");
        assertEquals(201, ManagementRestTest.send("POST", "/manager/tilestorages.json", "{\"id\":\"closed\",\"tileSourceInfo\":" + unreachable + "}", admin));
        assertTrue(get("/manager/tilestorages/closed.json", admin).contains("\"connct\":false"));
        StringBuilder refused = new StringBuilder();
        // This works only because the job holds the storage string verbatim.
        assertEquals(400, ManagementRestTest.send("POST", "/manager/tilejobs.json", job.replace(storage, unreachable), admin, refused));
        assertTrue(refused.toString(), refused.indexOf("\"succeed\":false") >= 0);
    }
}
