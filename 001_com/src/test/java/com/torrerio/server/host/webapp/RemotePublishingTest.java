package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote publishing through the shipped web application started past the licence gate: an MBTiles
 * file stored as a data item of the file storage (WEB-INF/iportal-storage.xml) is published by
 * POST /publisher/insert as a map service of the running server (PublisherHandler), and
 * /publisher/delete takes the service away again.
 */
public class RemotePublishingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // The test runs on a temporary copy, so publishing never changes src/main/webapp.
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @Test
    public void storedTileFileIsPublishedAsMapServiceAndDeleted() throws Exception {
        // This is a minimal MBTiles file: a metadata name and one tile at zoom 0. The name
        // 'published-world' is what maps.json is expected to show.
        File mbtiles = folder.newFile("world.mbtiles");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + mbtiles.getAbsolutePath());
                Statement statement = connection.createStatement()) {
            statement.execute("create table metadata (name text, value text)");
            statement.execute("insert into metadata values ('name', 'published-world')");
            statement.execute("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            statement.execute("insert into tiles values (0, 0, 0, x'89504e47')");
        }
        // The data item is created empty, then filled with the file's bytes and their exact
        // length.
        Storage storage = StorageManager.getInstance().getStorageInstance();
        String dataId = storage.create();
        try (InputStream in = new FileInputStream(mbtiles)) {
            storage.add(dataId, in, null, mbtiles.length());
        }
        // The same parameter is sent to insert, update, modifycoordtype, delete and select. dataID
        // ties the request to the stored file.
        String parameter = "{\"dataID\":\"" + dataId + "\",\"fileName\":\"world.mbtiles\",\"dataType\":\"MBTILES\","
                + "\"serviceID\":\"map-published\",\"serviceType\":\"RESTMAP\"}";

        String[] inserted = WebAppStartTest.send("POST", "/publisher/insert.json", parameter);
        // Status and body come back as [status, body]; the body serves as the failure message.
        assertEquals(inserted[1], "200", inserted[0]);
        JSONObject result = new JSONObject(inserted[1]);
        assertTrue(inserted[1], result.getBoolean("isSucceed"));
        assertTrue(inserted[1], result.getJSONObject("result").getBoolean("exist"));

        // The server builds the published provider and component on its own threads.
        String[] maps = WebAppStartTest.get("/services/map-published/rest/maps.json");
        // Waits up to 30 s, checking every 200 ms, while the service still answers 404. Any other
        // status ends the wait early and goes to the assertions.
        for (long end = System.currentTimeMillis() + 30000; "404".equals(maps[0]) && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            maps = WebAppStartTest.get("/services/map-published/rest/maps.json");
        }
        assertEquals(maps[1], "200", maps[0]);
        assertTrue(maps[1], maps[1].contains("published-world"));

        // an update publishes as an insert does, refused while the service exists; the coordinate
        // type change adds its settings again
        JSONObject updated = new JSONObject(WebAppStartTest.send("POST", "/publisher/update.json", parameter)[1]);
        // Update is refused here only because map-published already exists.
        assertFalse(updated.toString(), updated.getBoolean("isSucceed"));
        JSONObject modified = new JSONObject(WebAppStartTest.send("POST", "/publisher/modifycoordtype.json", parameter)[1]);
        assertTrue(modified.toString(), modified.getBoolean("isSucceed"));
        maps = WebAppStartTest.get("/services/map-published/rest/maps.json");
        // The coordinate type change publishes again, so the service may be back on 404 for a
        // while.
        for (long end = System.currentTimeMillis() + 30000; "404".equals(maps[0]) && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            maps = WebAppStartTest.get("/services/map-published/rest/maps.json");
        }
        assertEquals(maps[1], "200", maps[0]);

        String[] deleted = WebAppStartTest.send("POST", "/publisher/delete.json", parameter);
        assertTrue(deleted[1], new JSONObject(deleted[1]).getBoolean("isSucceed"));
        // No waiting is done after delete: the service must already be gone when the delete
        // answers.
        assertEquals("404", WebAppStartTest.get("/services/map-published/rest/maps.json")[0]);
        JSONObject selected = new JSONObject(WebAppStartTest.send("POST", "/publisher/select.json", parameter)[1]);
        // select on a deleted service still answers, with this exact message.
        assertEquals(selected.toString(), "The service does not exist", selected.getString("message"));
    }
}
