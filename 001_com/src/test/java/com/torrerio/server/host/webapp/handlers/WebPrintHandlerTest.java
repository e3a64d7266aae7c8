package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.sql.DriverManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * Web printing through the shipped handler tree (WebPrintHandler), started past the licence gate: a
 * print job on the shipped layout A4 whose map image is a WMS GetMap of the shipped map service
 * map-world, listed, followed to its end and its PDF read back; a job of no such id is refused.
 */
public class WebPrintHandlerTest {
    private static final String JOBS = "/services/webprinting/rest/webprinting/v1/jobs";

    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        // Registers the SQLite JDBC driver with DriverManager again after the web app stops, so
        // tests that run later in this JVM still find it for jdbc:sqlite URLs.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void printJobMakesThePdfOfAMap() throws Exception {
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        String admin = ManagementRestTest.login("admin", "Admin-123");

        StringBuilder layouts = new StringBuilder();
        assertEquals(layouts.toString(), 200, ManagementRestTest.send("GET", "/services/webprinting/rest/webprinting/v1/layouts.json", null, admin, layouts));
        assertTrue(layouts.toString(), layouts.toString().contains("\"templateName\":\"A4\""));

        // A WMS 1.1.1 GetMap of the whole Web Mercator square (±20037508.34 m in EPSG:3857) as one
        // 256×256 PNG. This same server answers it on its own port, so the print job fetches its
        // map from the server that runs it.
        String map = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/map-world/wms111?SERVICE=WMS&VERSION=1.1.1"
                + "&REQUEST=GetMap&LAYERS=0&STYLES=&SRS=EPSG:3857&BBOX=-20037508.34,-20037508.34,20037508.34,20037508.34"
                + "&WIDTH=256&HEIGHT=256&FORMAT=image/png";
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 200, ManagementRestTest.send("POST", JOBS + ".json", "{\"layoutOptions\":{\"templateName\":\"A4\"},"
                + "\"layout\":\"A4\",\"outputFormat\":\"pdf\",\"attributes\":{\"title\":\"World\",\"mapUrl\":\"" + map + "\"}}", admin, created));
        // The POST answers an array; the job id is the "name" of its first object.
        String jobId = new JSONArray(created.toString()).getJSONObject(0).getString("name");

        StringBuilder jobs = new StringBuilder();
        assertEquals(jobs.toString(), 200, ManagementRestTest.send("GET", JOBS + ".json", null, admin, jobs));
        assertTrue(jobs.toString(), jobs.toString().contains(jobId));

        String status = null;
        // Polls at most 120 times, 500 ms apart, which is about 60 s. It stops early on ERROR as
        // well as FINISHED, so a failed job fails the assertion below at once instead of waiting
        // out the loop.
        for (int i = 0; i < 120 && !"FINISHED".equals(status) && !"ERROR".equals(status); i++) {
            Thread.sleep(500);
            StringBuilder job = new StringBuilder();
            assertEquals(job.toString(), 200, ManagementRestTest.send("GET", JOBS + "/" + jobId + ".json", null, admin, job));
            status = new JSONObject(job.toString()).getString("status");
        }
        assertEquals("FINISHED", status);

        StringBuilder pdf = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", JOBS + "/" + jobId + "/result", null, admin, pdf));
        assertTrue(pdf.toString().startsWith("%PDF"));
        // the title and the map image fetched from map-world
        assertTrue(pdf.toString().contains("/Subtype/Image"));

        StringBuilder unknown = new StringBuilder();
        // An unknown id is answered with 400, not 404, and the message names the id.
        assertEquals(400, ManagementRestTest.send("GET", JOBS + "/nojob.json", null, admin, unknown));
        assertTrue(unknown.toString(), unknown.toString().contains("not found jobId:nojob"));
    }
}
