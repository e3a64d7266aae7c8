package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.host.webapp.handlers.ManagementRestTest;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.geocdn.tiledelivery.DeliveryJob;
import com.torrerio.services.geocdn.tiledelivery.DeliveryJobInfo;
import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobState;
import com.torrerio.services.geocdn.tiledelivery.RunState;
import com.torrerio.services.geocdn.tiledelivery.impl.DefaultTileDelivery;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CDN tile delivery between two servers on loopback: a delivery job of the centre
 * (DefaultTileDelivery, as CDNCenterServiceHandler makes it) pushes the tiles of a tileset in its
 * SMTiles store, over a rectangular region, to the client node, the shipped web application started
 * past the licence gate, whose /services/cdnclient (CDNClientServiceHandler) writes them into the
 * SMTiles store the job names. The region is a rectangle or a polygon read from a KML file.
 */
public class CDNTileDeliveryTest {
    // The scale denominators of the two levels at 96 dpi, as the server derives them.
    private static final double TOP_SCALE = 1 / TileTool.resolutionToScale(1.40625, 96, Unit.DEGREE);
    private static final double SCALE = 1 / TileTool.resolutionToScale(0.703125, 96, Unit.DEGREE);

    private static final byte[] WEST = { 1, 2, 3 };
    private static final byte[] EAST = { 4, 5, 6 };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The centre's store of the test's job, open while the job runs. */
    private TilesetGetter centreGetter;

    /** The home segment of the client node in the test's job. */
    private String home = "iserver";

    @BeforeClass
    public static void start() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @After
    public void closeCentre() {
        if (centreGetter != null) {
            centreGetter.dispose();
        }
    }

    @Test
    public void deliveryJobPushesTheTilesOfItsRegionToTheClientNode() throws Exception {
        DeliveryRegionInfo.RectangleInfo region = new DeliveryRegionInfo.RectangleInfo();
        region.setBounds(new Rectangle2D(-180, -90, 180, 90));
        ImageTileset received = deliver(region, 2);
        assertArrayEquals(WEST, received.get(tile(0, 0, 0.703125, SCALE)).tileData);
        assertArrayEquals(EAST, received.get(tile(1, 0, 0.703125, SCALE)).tileData);
    }

    /** A node whose home is left blank is reached at the default context, iserver. */
    @Test
    public void nodeWithBlankHomeIsReachedAtTheDefaultContext() throws Exception {
        home = null;
        DeliveryRegionInfo.RectangleInfo region = new DeliveryRegionInfo.RectangleInfo();
        region.setBounds(new Rectangle2D(-180, -90, 180, 90));
        ImageTileset received = deliver(region, 2);
        assertArrayEquals(WEST, received.get(tile(0, 0, 0.703125, SCALE)).tileData);
    }

    /** A polygon region (a KML file) over the western hemisphere: only the western tile goes. */
    @Test
    public void polygonRegionDeliversOnlyTheTilesItCovers() throws Exception {
        File kml = folder.newFile("region.kml");
        FileUtils.writeStringToFile(kml, "<kml><Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>"
                + "-170,-80 -10,-80 -10,80 -170,80 -170,-80</coordinates></LinearRing></outerBoundaryIs></Polygon>"
                + "</Placemark></kml>", StandardCharsets.UTF_8);
        DeliveryRegionInfo.KMLFileInfo region = new DeliveryRegionInfo.KMLFileInfo();
        region.setFilePath(kml.getAbsolutePath());
        ImageTileset received = deliver(region, 1);
        assertArrayEquals(WEST, received.get(tile(0, 0, 0.703125, SCALE)).tileData);
        ImageTileInfo east = received.get(tile(1, 0, 0.703125, SCALE));
        assertFalse(east != null && Arrays.equals(EAST, east.tileData));
    }

    /**
     * The same job posted to the management REST (/manager/tiledeliveryjobs, the delivery that
     * CDNCenterServiceHandler put in the servlet context) by the administrator: it runs at once, is
     * read back until it has COMPLETED, the client node holds the tiles, and once deleted it is no
     * longer listed.
     */
    @Test
    public void deliveryJobPostedToTheManagementRestReachesTheClientNode() throws Exception {
        String admin = ManagementRestTest.login("admin", "Admin-123");
        DeliveryRegionInfo.RectangleInfo region = new DeliveryRegionInfo.RectangleInfo();
        region.setBounds(new Rectangle2D(-180, -90, 180, 90));
        File client = folder.newFolder("client");
        DeliveryJobInfo jobInfo = jobInfo(region, client);
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 201,
                ManagementRestTest.send("POST", "/manager/tiledeliveryjobs.json", JsonConverter.toJson(jobInfo), admin, created));
        Matcher id = Pattern.compile("\"newResourceID\":\"([^\"]+)\"").matcher(created);
        assertTrue(created.toString(), id.find());
        StringBuilder job = new StringBuilder();
        long deadline = System.currentTimeMillis() + 30000;
        while (job.indexOf("\"runState\":\"COMPLETED\"") < 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            job.setLength(0);
            assertEquals(200, ManagementRestTest.send("GET", "/manager/tiledeliveryjobs/" + id.group(1) + ".json", null, admin, job));
        }
        assertTrue(job.toString(), job.indexOf("\"runState\":\"COMPLETED\"") >= 0);
        ImageTileset received = received(client, jobInfo.tileset);
        assertArrayEquals(WEST, received.get(tile(0, 0, 0.703125, SCALE)).tileData);
        assertArrayEquals(EAST, received.get(tile(1, 0, 0.703125, SCALE)).tileData);

        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/tiledeliveryjobs/" + id.group(1) + ".json", null, admin));
        StringBuilder jobs = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/tiledeliveryjobs.json", null, admin, jobs));
        assertEquals("[]", jobs.toString().trim());
    }

    /**
     * Runs a delivery job of the level SCALE of a two-tile tileset over the region to the client
     * node, checks it completes with the expected count, and opens the tileset the client wrote.
     */
    private ImageTileset deliver(DeliveryRegionInfo region, int expectedTiles) throws Exception {
        File client = folder.newFolder("client");
        DeliveryJobInfo jobInfo = jobInfo(region, client);
        NodeJobInfo nodeJob = jobInfo.subJobs[0];
        DefaultTileDelivery delivery = new DefaultTileDelivery();
        delivery.init();
        NodeJobState state;
        try {
            DeliveryJob job = delivery.addJob(jobInfo);
            long deadline = System.currentTimeMillis() + 30000;
            state = delivery.getDeliveryJob(job.id).states.get(nodeJob.id);
            while (state.runState == RunState.RUNNING && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                state = delivery.getDeliveryJob(job.id).states.get(nodeJob.id);
            }
        } finally {
            delivery.dispose();
        }
        assertEquals(state.message, RunState.COMPLETED, state.runState);
        assertEquals(expectedTiles, state.completed);
        return received(client, jobInfo.tileset);
    }

    /**
     * A job delivering the level SCALE of a two-tile tileset (a new SMTiles store of the centre)
     * over the region to the client node, into an SMTiles store in the client folder.
     */
    private DeliveryJobInfo jobInfo(DeliveryRegionInfo region, File client) throws Exception {
        SMTilesTileSourceInfo centreStore = new SMTilesTileSourceInfo(folder.newFolder("centre").getAbsolutePath());
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.tileFormat = OutputFormat.PNG;
        metaData.mapStatusHashCode = "1";
        metaData.originalPoint = new Point2D(-180, 90);
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        metaData.resolutions = new double[] { 1.40625, 0.703125 };
        metaData.scaleDenominators = new double[] { TOP_SCALE, SCALE };
        centreGetter = new TilesetGetter(centreStore);
        ImageTileset source = (ImageTileset) centreGetter.getTileset(metaData, true);
        source.put(new ImageTileInfo(tile(0, 0, 0.703125, SCALE), WEST));
        source.put(new ImageTileInfo(tile(1, 0, 0.703125, SCALE), EAST));
        DeliveryJobInfo jobInfo = new DeliveryJobInfo();
        jobInfo.tileset = source.getName();
        jobInfo.localStorageInfo = centreStore;
        NodeJobInfo nodeJob = new NodeJobInfo();
        nodeJob.nodeInfo = new ProxyNodeInfo();
        nodeJob.nodeInfo.protocol = "http";
        nodeJob.nodeInfo.address = "127.0.0.1:" + WebAppStartTest.port();
        nodeJob.nodeInfo.home = home;
        nodeJob.remoteStorageInfo = new SMTilesTileSourceInfo(client.getAbsolutePath());
        nodeJob.region = region;
        nodeJob.serviceName = "map-world";
        nodeJob.scaleDenominators = new double[] { SCALE };
        jobInfo.subJobs = new NodeJobInfo[] { nodeJob };
        return jobInfo;
    }

    /** The tileset the client node wrote into the SMTiles store of the client folder. */
    private static ImageTileset received(File client, String tileset) throws Exception {
        ImageTileset received = (ImageTileset) new TilesetGetter(new SMTilesTileSourceInfo(client.getAbsolutePath())).getTileset(tileset);
        assertNotNull(received);
        return received;
    }

    private static Tile tile(long x, long y, double resolution, double scaleDenominator) {
        Tile tile = new Tile(x, y, resolution, null);
        tile.scaleDenominator = scaleDenominator;
        return tile;
    }
}
