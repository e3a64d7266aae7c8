package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.providers.SMTilesMapProvider;
import com.torrerio.services.providers.SMTilesMapProviderSetting;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tile job of TileJobTest with the master's own worker switched off (config/iserver-tilemaster-config.xml)
 * and a tile worker reached over loopback HTTP, as the cluster monitor hands one to the master:
 * the map service (an MBTiles file of the sample tiles, SMTiles map provider) is exported to the
 * worker's data folder, the worker draws and splits the tiles and sends them to the master's
 * store, and reports its task done.
 */
public class RemoteTileJobTest {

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
    public void aTileJobRunsOnARemoteWorker() throws Exception {
        // the worker keeps the data it is sent in ../../data of the web application
        File webapp = new File(folder.newFolder("server", "webapps"), "iserver");
        FileUtils.moveDirectory(WebAppStartTest.copy(), webapp);
        File mbtiles = new File(folder.newFolder("mbtiles"), "world.mbtiles");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + mbtiles.getAbsolutePath())) {
            connection.createStatement().execute("create table metadata (name text, value text)");
            connection.createStatement().execute("insert into metadata values ('name', 'world')");
            connection.createStatement().execute("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            for (String zxyTile : new String[] { "0/0/0", "1/0/0", "1/0/1", "1/1/0", "1/1/1" }) {
                String[] zxy = zxyTile.split("/");
                try (PreparedStatement insert = connection.prepareStatement("insert into tiles values (?, ?, ?, ?)")) {
                    insert.setInt(1, Integer.parseInt(zxy[0]));
                    insert.setInt(2, Integer.parseInt(zxy[1]));
                    // MBTiles rows count from the south, so XYZ row y is stored as 2^z − 1 − y;
                    // tile 1/0/0, for example, gets tile_row 1.
                    insert.setInt(3, (1 << Integer.parseInt(zxy[0])) - 1 - Integer.parseInt(zxy[2]));
                    insert.setBytes(4, FileUtils.readFileToByteArray(new File(TileJobTest.ZXY_TILES, zxyTile + ".png")));
                    insert.execute();
                }
            }
        }
        // Adds a map component backed by the MBTiles file, so the job can name map-mbtiles.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-services.xml"), "<components>", "<components>\n        <component name=\"map-mbtiles\" class=\""
                + MapImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"mbtiles-world\"/>",
                "<providers>", "<providers>\n        <provider name=\"mbtiles-world\" class=\"" + SMTilesMapProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + SMTilesMapProviderSetting.class.getName() + "\"><filePath>"
                        + mbtiles.getAbsolutePath() + "</filePath></config></provider>");
        // With the local worker off, the only worker that can take the task is the loopback one
        // added below.
        FileUtils.writeStringToFile(new File(webapp, "WEB-INF/config/iserver-tilemaster-config.xml"),
                "<TileMasterConfig><isUseLocalWorker>false</isUseLocalWorker></TileMasterConfig>", StandardCharsets.UTF_8);
        WebAppStartTest.startPastLicenceGate(webapp);
        String root = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver";
        TileWorkerInfo worker = new TileWorkerInfo();
        // the id the worker gives itself when it reports to the master
        worker.id = Tool.getServerSign();
        worker.name = "loopback";
        worker.address = root + "/tileworker/domainComponents/DefaultTileWorker";
        worker.masterAddress = root + "/services/tilemaster";
        // Added after the start, because the master comes from the running servlet context.
        HandlerTools.getTileMasterFromServletContext(WebAppStartTest.servletContext(), TileMaster.class).addTileWorker(worker);
        String admin = ManagementRestTest.login("admin", "Admin-123");
        File store = folder.newFolder("smtiles");

        TileJobTest.assertStoreHoldsTheMapTiles(store, TileJobTest.runToCompletion(TileJobTest.job("map-mbtiles", store), admin));
        // Exactly one entry in the worker's data folder: the map data exported to it.
        assertEquals(1, new File(folder.getRoot(), "server/data").list().length);
    }
}
