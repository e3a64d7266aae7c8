package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.host.webapp.handlers.HandlerTools;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collection;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The distributed tile builder of the shipped server, past the licence gate: the tile master of
 * TileMasterServiceHandler splits a job on the shipped map service map-world into tasks for the
 * server's own tile worker (TileWorkerServiceHandler's), which draws the tiles from the map and
 * stores them in the job's SMTiles store.
 */
public class TileJobTest {
    private static File webapp;

    @BeforeClass
    public static void start() throws Exception {
        webapp = WebAppStartTest.copy();
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        FileUtils.deleteQuietly(webapp);
    }

    @Test
    public void aJobOnTheMapServiceIsBuiltByTheWorkerIntoItsStore() throws Exception {
        TileMaster master = HandlerTools.getTileMasterFromServletContext(WebAppStartTest.servletContext(), TileMaster.class);
        assertNotNull(master);
        File output = new File(webapp, "tiles");
        JobInfo job = new JobInfo();
        job.dataConnectionString = new MapComponentHelper().getCompConnInfoAsXML("map-world");
        job.mapName = "world";
        job.tileType = TileType.Image;
        job.format = OutputFormat.PNG;
        job.scaleDenominators = new double[] { 2.958293554545656E8 };
        // Web Mercator level 1 (78271.5 m a pixel): the world in 2 x 2 tiles.
        job.cacheBounds = new Rectangle2D(-2.0E7, -2.0E7, 2.0E7, 2.0E7);
        job.storeConfig = new SMTilesTileSourceInfo(output.getAbsolutePath());
        TileJob added = master.addJob(job);

        TileJob built = master.getTileJob(added.id);
        long end = System.currentTimeMillis() + 120000;
        while (built.state.runState != BuildState.COMPLETED && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            built = master.getTileJob(added.id);
        }
        assertEquals(BuildState.COMPLETED, built.state.runState);
        assertEquals(4, built.state.total);
        assertEquals(4, built.state.completed);

        Collection<File> stores = FileUtils.listFiles(output, new String[] { "smtiles" }, true);
        assertEquals(1, stores.size());
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + stores.iterator().next().getAbsolutePath());
                ResultSet tiles = connection.createStatement().executeQuery("select tile_data from tiles")) {
            int count = 0;
            while (tiles.next()) {
                BufferedImage tile = ImageIO.read(new ByteArrayInputStream(tiles.getBytes(1)));
                assertEquals(256, tile.getWidth());
                count++;
            }
            assertEquals(4, count);
        }
    }
}
