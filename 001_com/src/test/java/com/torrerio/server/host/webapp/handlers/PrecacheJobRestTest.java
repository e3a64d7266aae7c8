package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.util.Tool;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobKey;
import org.quartz.impl.SchedulerRepository;

/**
 * The pre-cache jobs of the management REST (/manager/precachejobs) and the resources over their
 * jobs and stores, on the iExpress edition (its handler tree, whose tile master is the pre-cache
 * master DefaultPrecache) past the licence gate, with the job of TileJobTest.
 */
public class PrecacheJobRestTest {
    static {
        // Set in a static initializer, so it is in place before start() launches the server, which
        // then runs as the iExpress edition.
        System.setProperty("iserver.producttype", "iExpress");
    }

    /**
     * The admin session from the login in start(), shared by every test of the class.
     */
    private static String admin;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        File webapp = WebAppStartTest.copy();
        // The handler tree is copied under the name later given to startPastLicenceGate; the two
        // names must stay the same.
        try (InputStream in = PrecacheJobRestTest.class.getResourceAsStream("/com/torrerio/server/host/webapp/handlers_iexpress.xml")) {
            Files.write(new File(webapp, "WEB-INF/hanlders_iexpress.xml").toPath(), IOUtils.toByteArray(in));
        }
        WebAppStartTest.startPastLicenceGate(webapp, "hanlders_iexpress.xml");
        admin = ManagementRestTest.login("admin", "Admin-123");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        // The SQLite driver is registered again once the server is down, so jdbc:sqlite
        // connections opened later in this JVM find a driver.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    /** The pre-cache job posted for the tile job, run to its end; its id. */
    private static String precache(String job) throws Exception {
        StringBuilder created = new StringBuilder();
        // The response body is the assertion message, so a refused job shows why it was refused.
        assertEquals(created.toString(), 201, ManagementRestTest.send("POST", "/manager/precachejobs.json", job, admin, created));
        // The id is read from the 201 body. This method returns as soon as the job is created and
        // does not wait for it to run.
        Matcher id = Pattern.compile("\"newResourceID\":\"([^\"]+)\"").matcher(created);
        assertTrue(created.toString(), id.find());
        return id.group(1);
    }

    private static String get(String path) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 200, ManagementRestTest.send("GET", path, null, admin, answer));
        return answer.toString();
    }

    /**
     * A job without a schedule runs at once and fills its store; the store then lists its tileset
     * (/manager/tilesetinfos); a deleted job is no longer listed.
     */
    @Test
    public void aPrecacheJobRunsAtOnceAndItsStoreListsTheTileset() throws Exception {
        File store = folder.newFolder("precache");
        String id = precache(TileJobTest.job("map-world", store));
        // completed polls for up to two minutes and returns the job's tile total, which must be 4.
        TileJobTest.assertStoreHoldsTheMapTiles(store, TileJobTest.completed("/manager/precachejobs/" + id + ".json", admin));

        StringBuilder tilesets = new StringBuilder();
        // Backslashes become slashes so that a Windows path stays a valid JSON string.
        String storeInfo = "{\"type\":\"SMTiles\",\"outputPath\":\"" + store.getAbsolutePath().replace("\\", "/") + "\"}";
        assertEquals(201, ManagementRestTest.send("POST", "/manager/tilesetinfos.json?isGetRequest=true&returnContent=true", storeInfo, admin,
                tilesets));
        assertTrue(tilesets.toString(), tilesets.indexOf("\"mapName\":\"world\"") >= 0);
        assertTrue(tilesets.toString(), tilesets.indexOf("\"epsgCode\":3857") >= 0);

        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/precachejobs/" + id + ".json", null, admin));
        assertFalse(get("/manager/precachejobs.json").contains(id));
    }

    /**
     * A job with a schedule (hour, minute, days of the week) waits, its schedule written to
     * config/precache/scheduledInfo-{id}.xml; when its Quartz trigger fires (here at once) it runs to
     * the end, the run is kept in its history and the job waits for the next one.
     */
    @Test
    public void aScheduledJobRunsWhenItsTriggerFires() throws Exception {
        File store = folder.newFolder("scheduled");
        String job = TileJobTest.job("map-world", store);
        // The job string ends with "}}". Dropping the last brace leaves storeConfig closed, and
        // scheduledSetting is appended as the job's last field before a new closing brace.
        String id = precache(job.substring(0, job.length() - 1) + ",\"scheduledSetting\":{\"hour\":3,\"minute\":0,\"dayOfWeek\":\"1\"}}");
        assertTrue(new File(Tool.getConfigPath(), "config/precache/scheduledInfo-" + id + ".xml").isFile());
        String answer = get("/manager/precachejobs/" + id + ".json");
        // No run is recorded until the trigger fires.
        assertTrue(answer, answer.contains("\"history\":[]"));

        // Fires the job's Quartz trigger now instead of waiting for 03:00. The scheduler name and
        // the job key must match the ones the server registers.
        SchedulerRepository.getInstance().lookup("IServerScheduled").triggerJob(new JobKey("scheduledPrecacheJob_" + id));
        // Polls every 500 ms, at most 240 times (two minutes), until the first history entry
        // appears.
        for (int i = 0; i < 240 && !answer.contains("\"history\":[{"); i++) {
            Thread.sleep(500);
            answer = get("/manager/precachejobs/" + id + ".json");
        }
        // [^}]* keeps the match inside the first history entry, so the count is that run's own
        // count.
        Matcher run = Pattern.compile("\"history\":\\[\\{[^}]*\"completed\":(\\d+)").matcher(answer);
        assertTrue(answer, run.find());
        TileJobTest.assertStoreHoldsTheMapTiles(store, Integer.parseInt(run.group(1)));
        assertTrue(answer, answer.contains("\"runState\":\"WAITTING\""));
        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/precachejobs/" + id + ".json", null, admin));
    }

    /**
     * The tileset of a tile storage (/manager/tilestorages/{storageID}/tilesets/{tilesetID}) is
     * exported into another SMTiles folder (exportjobs), which the check of its file then finds; the
     * export job is listed among the tileset update jobs and deleted there.
     */
    @Test
    public void aTilesetOfAStorageIsExportedAndItsJobListed() throws Exception {
        File store = folder.newFolder("source");
        TileJobTest.completed("/manager/precachejobs/" + precache(TileJobTest.job("map-world", store)) + ".json", admin);
        String storeInfo = "{\"type\":\"SMTiles\",\"outputPath\":\"" + store.getAbsolutePath().replace("\\", "/") + "\"}";
        assertEquals(201, ManagementRestTest.send("POST", "/manager/tilestorages.json", "{\"id\":\"source\",\"tileSourceInfo\":" + storeInfo + "}", admin));
        // The tileset name is generated by the server, so it is read from the storage listing
        // rather than built here.
        Matcher name = Pattern.compile("\"name\":\"(smtiles_tileset_[^\"]+)\"").matcher(get("/manager/tilestorages/source.json"));
        assertTrue(name.find());
        String tileset = "/manager/tilestorages/source/tilesets/" + name.group(1);
        assertTrue(get(tileset + ".json").contains("\"mapName\":\"world\""));
        // an SMTiles tileset keeps no versions (the look-up by the tileset id's fields names no projection)
        assertEquals("[]", get("/manager/tileversions.json?storeConfigId=source&mapName=world&tileFormat=PNG"));

        File target = folder.newFolder("target");
        // Half the Web Mercator world width in metres; these bounds cover the whole square.
        double world = 20037508.342789244;
        // 2.958293554545656E8 is 78271.51696402048 m per pixel at 96 dpi (78271.517 / 0.0254 ×
        // 96), the level the source job was cut at.
        String export = "{\"targetTileSourceInfo\":{\"type\":\"SMTiles\",\"outputPath\":\"" + target.getAbsolutePath().replace("\\", "/") + "\"},"
                + "\"scaleDenominators\":[2.958293554545656E8],\"bounds\":{\"leftBottom\":{\"x\":" + (-world) + ",\"y\":" + (-world) + "},"
                + "\"rightTop\":{\"x\":" + world + ",\"y\":" + world + "}}}";
        StringBuilder exists = new StringBuilder();
        // Before the export the check finds no file (customResult false); after it, the same
        // request returns true.
        assertEquals(201, ManagementRestTest.send("POST", tileset + "/mbtiles/check.json", export, admin, exists));
        assertTrue(exists.toString(), exists.indexOf("\"customResult\":false") >= 0);
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 201, ManagementRestTest.send("POST", tileset + "/exportjobs.json", export, admin, created));
        Matcher id = Pattern.compile("\"newResourceID\":\"([^\"]+)\"").matcher(created);
        assertTrue(created.toString(), id.find());
        assertEquals(9, TileJobTest.completed(tileset + "/exportjobs/" + id.group(1) + ".json", admin));
        // The export writes exactly one file into the target folder.
        assertEquals(1, target.list().length);
        // the exported file, at the address the tileset names for it
        assertTrue(get(tileset + "/exportjobs/" + id.group(1) + "/" + target.list()[0]).startsWith("SQLite format 3"));
        exists.setLength(0);
        assertEquals(201, ManagementRestTest.send("POST", tileset + "/mbtiles/check.json", export, admin, exists));
        assertTrue(exists.toString(), exists.indexOf("\"customResult\":true") >= 0);

        assertTrue(get("/manager/tilesetupdatejobs.json").contains(id.group(1)));
        assertTrue(get("/manager/tilesetupdatejobs/" + id.group(1) + ".json").contains("\"sourceTilesetInfo\":{"));
        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/tilesetupdatejobs/" + id.group(1) + ".json", null, admin));
        assertFalse(get("/manager/tilesetupdatejobs.json").contains(id.group(1)));
    }

    /**
     * A finished job's blank regions (none: every tile of the sample map has colour), its restart
     * (the job runs again from a new start) and its redeployment to the server's own worker.
     */
    @Test
    public void aJobsBlankRegionsRestartAndRedeploy() throws Exception {
        String id = precache(TileJobTest.job("map-world", folder.newFolder("blank")));
        TileJobTest.completed("/manager/precachejobs/" + id + ".json", admin);
        assertTrue(get("/manager/tilejobs/" + id + "/blankregions.json").contains("\"total\":0"));
        assertEquals("[]", get("/manager/tilejobs/" + id + "/allblankregions.json"));

        Matcher started = Pattern.compile("\"startTime\":(\\d+)").matcher(get("/manager/tilejobs/" + id + ".json"));
        assertTrue(started.find());
        assertEquals("true", get("/manager/tilejobs/" + id + "/restart.json"));
        Matcher restarted = Pattern.compile("\"startTime\":(\\d+)").matcher(get("/manager/tilejobs/" + id + ".json"));
        assertTrue(restarted.find());
        // A larger start time shows that the restart began a new run, which must again count 4
        // tiles.
        assertTrue(Long.parseLong(restarted.group(1)) > Long.parseLong(started.group(1)));
        assertEquals(4, TileJobTest.completed("/manager/precachejobs/" + id + ".json", admin));

        // The first worker in the list; this server has only its own worker.
        Matcher worker = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(get("/manager/tileworkerstates.json"));
        assertTrue(worker.find());
        // the worker id is the whole last segment, so it is asked without a postfix (JSON by default)
        assertEquals("true", get("/manager/tilejobs/" + id + "/redeploy/" + worker.group(1)));
    }

    /** The versions of a tileset of a MongoDB storage (/manager/tileversions), a loopback server. */
    @Test
    public void tileVersionsOfAStoredTileset() throws Exception {
        MongoServer mongo = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, which is read back through getLocalAddress.
        mongo.bind("127.0.0.1", 0);
        try {
            String storeInfo = "{\"type\":\"MongoDB\",\"serverAdresses\":[\"127.0.0.1:" + mongo.getLocalAddress().getPort()
                    + "\"],\"database\":\"tiles\"}";
            String job = TileJobTest.job("map-world", folder.newFolder("unused"));
            // storeConfig is the job's last field. Cutting the job there and appending the MongoDB
            // config plus the closing brace swaps the store, so the "unused" folder is never
            // written.
            job = job.substring(0, job.indexOf("\"storeConfig\":")) + "\"storeConfig\":" + storeInfo + "}";
            String id = precache(job);
            TileJobTest.completed("/manager/precachejobs/" + id + ".json", admin);
            assertEquals(201, ManagementRestTest.send("POST", "/manager/tilestorages.json", "{\"id\":\"mongo\",\"tileSourceInfo\":" + storeInfo + "}", admin));
            get("/manager/tilestorages/mongo.json");
            String versions = get("/manager/tileversions.json?storeConfigId=mongo&mapName=world&tileFormat=PNG");
            assertTrue(versions, versions.contains("\"desc\":\"V1\""));
            // a deleted storage is closed at once
            assertEquals(200, ManagementRestTest.send("DELETE", "/manager/tilestorages/mongo.json", null, admin));
            // A deleted storage answers 204.
            assertEquals(204, ManagementRestTest.send("GET", "/manager/tilestorages/mongo.json", null, admin));
            assertEquals(200, ManagementRestTest.send("DELETE", "/manager/precachejobs/" + id + ".json", null, admin));
        } finally {
            // Runs in finally so the in-memory server stops even when an assertion fails.
            mongo.shutdownNow();
        }
    }

    /** The pre-cache pages: the index and the workspaces with the cache schemes of the scheme folder. */
    @Test
    public void precachePages() throws Exception {
        assertEquals("PreCacheIndex", get("/manager/precache.json"));
        assertTrue(get("/manager/precachenew.json").contains("\"schemeFileNames\":[\"WebMercator\"]"));
    }
}
