package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.File;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pre-cache jobs of the management REST (/manager/precachejobs) on the server past the licence
 * gate, with the job of TileJobTest.
 */
public class PrecacheJobRestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    /**
     * On a server whose tile master (handlers.xml's bean tileMaster) is the pre-cache master the
     * pre-cache resources expect, DefaultPrecache: a job without a schedule runs at once and fills
     * its store; the store then lists its tileset (/manager/tilesetinfos); a deleted job is no
     * longer listed.
     */
    @Test
    public void aPrecacheJobRunsAtOnceAndItsStoreListsTheTileset() throws Exception {
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/handlers.xml"), "com.torrerio.services.components.impl.DefaultTileMaster",
                "com.torrerio.iexpress.web.precache.impl.DefaultPrecache");
        WebAppStartTest.startPastLicenceGate(webapp);
        String admin = ManagementRestTest.login("admin", "Admin-123");
        File store = folder.newFolder("precache");
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 201, ManagementRestTest.send("POST", "/manager/precachejobs.json", TileJobTest.job("map-world", store), admin, created));
        Matcher id = Pattern.compile("\"newResourceID\":\"([^\"]+)\"").matcher(created);
        assertTrue(created.toString(), id.find());
        TileJobTest.assertStoreHoldsTheMapTiles(store, TileJobTest.completed("/manager/precachejobs/" + id.group(1) + ".json", admin));

        StringBuilder tilesets = new StringBuilder();
        String storeInfo = "{\"type\":\"SMTiles\",\"outputPath\":\"" + store.getAbsolutePath().replace("\\", "/") + "\"}";
        assertEquals(201, ManagementRestTest.send("POST", "/manager/tilesetinfos.json?isGetRequest=true&returnContent=true", storeInfo, admin,
                tilesets));
        assertTrue(tilesets.toString(), tilesets.indexOf("\"mapName\":\"world\"") >= 0);
        assertTrue(tilesets.toString(), tilesets.indexOf("\"epsgCode\":3857") >= 0);

        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/precachejobs/" + id.group(1) + ".json", null, admin));
        StringBuilder jobs = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/precachejobs.json", null, admin, jobs));
        assertEquals("[]", jobs.toString().trim());
    }
}
