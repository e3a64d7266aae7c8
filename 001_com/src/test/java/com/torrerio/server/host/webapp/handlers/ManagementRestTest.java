package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

/**
 * The management REST (/manager/**, ManagerServiceHandler of the shipped handlers.xml). Behind the
 * licence gate a management page gets the setup page (no valid licence); with an administrator made on the setup
 * page, started again past the gate, the administrator, logged in through
 * the security API, reads the checksum of a file of the server (Restlet part, as a controlling
 * cluster member asks for it), the configured interfaces and the page of recorded requests (Jersey
 * part), sets the node monitor's sender and lists the published workspaces.
 */
public class ManagementRestTest {
    @After
    public void stop() throws Exception {
        // The SQLite driver is registered again after the stop so the next test in this JVM can
        // still get SQLite connections from DriverManager.
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void pastTheGateTheAdministratorReadsFileChecksumsAndRecordedRequests() throws Exception {
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.start(webapp);
        WebAppStartTest.started("/");
        StringBuilder gate = new StringBuilder();
        // Before the gate a management path answers 200 with the setup page, not 401, so the body
        // is what shows the gate.
        assertEquals(200, send("GET", "/manager/providers.json", null, null, gate));
        assertTrue(gate.toString(), gate.toString().contains("No valid licence."));
        WebAppStartTest.stop();
        // Same copy, so the configuration written by the first start stays in place.
        WebAppStartTest.startPastLicenceGate(webapp);
        File systemXml = new File(webapp, "WEB-INF/iserver-system.xml");
        // The server hashes the file named by this absolute path, which is URL-encoded because it
        // holds slashes.
        String md5Path = "/manager/filemanager/md5.json?paths=" + URLEncoder.encode(systemXml.getAbsolutePath(), "UTF-8");
        // Without the session cookie the management resource refuses.
        assertEquals(401, send("GET", md5Path, null, null));
        String admin = login("admin", "Admin-123");
        StringBuilder md5 = new StringBuilder();
        assertEquals(200, send("GET", md5Path, null, admin, md5));
        String expected = DigestUtils.md5Hex(Files.readAllBytes(systemXml.toPath()));
        // md5Hex gives lowercase hex, so the answer is lowered to match whatever case the server
        // uses.
        assertTrue(md5.toString(), md5.toString().toLowerCase().contains(expected));

        StringBuilder interfaces = new StringBuilder();
        assertEquals(200, send("GET", "/manager/interfaces.json", null, admin, interfaces));
        assertTrue(interfaces.toString(), interfaces.toString().contains("\"name\":\"rest\""));

        StringBuilder records = new StringBuilder();
        assertEquals(200, send("GET", "/manager/serverstatus/methodstatistics.json", null, admin, records));
        assertTrue(records.toString(), records.toString().contains("\"searchParameter\""));

        // the node monitor's sender setting, as a monitoring node sets it on a monitored one
        assertEquals(200, send("PUT", "/manager/monitor/sender.json",
                "{\"enabled\":false,\"queue\":\"nodequeue\",\"localAddress\":\"http://127.0.0.1:1/iserver\"}", admin));
        StringBuilder sender = new StringBuilder();
        assertEquals(200, send("GET", "/manager/monitor/sender.json", null, admin, sender));
        assertTrue(sender.toString(), sender.toString().contains("\"queue\":\"nodequeue\""));
        String monitor = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iportal-monitor.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(monitor, monitor.contains("nodequeue"));
        // the receiver setting of a monitoring node; the monitored nodes and their records have
        // managers only in the iPortal edition, so this server edition has none to list
        assertEquals(200, send("PUT", "/manager/monitor/receiver.json", "{\"enabled\":false,\"queue\":\"portalqueue\"}", admin));
        StringBuilder receiver = new StringBuilder();
        assertEquals(200, send("GET", "/manager/monitor/receiver.json", null, admin, receiver));
        assertTrue(receiver.toString(), receiver.toString().contains("\"queue\":\"portalqueue\""));
        monitor = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iportal-monitor.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(monitor, monitor.contains("portalqueue"));
        // Both paths answer 404 here because this edition has no node or record managers.
        assertEquals(404, send("GET", "/manager/monitor/nodes.json", null, admin));
        assertEquals(404, send("GET", "/manager/monitor/nodes/node1/records.json", null, admin));

        // the workspaces the server publishes (where the machine-learning service posts to publish):
        // none in the shipped configuration; a publish request naming no workspace is refused
        StringBuilder workspaces = new StringBuilder();
        assertEquals(200, send("GET", "/manager/workspaces.json", null, admin, workspaces));
        // trim allows for trailing whitespace in the body.
        assertEquals("[]", workspaces.toString().trim());
        StringBuilder refused = new StringBuilder();
        assertEquals(400, send("POST", "/manager/workspaces.json", "{\"servicesTypes\":[\"RESTMAP\"]}", admin, refused));
        assertTrue(refused.toString(), refused.toString().contains("no workspace connection info"));
    }

    /**
     * The session cookie of a login through the security API.
     */
    public static String login(String username, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/services/security/login.json").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The name and password go into the JSON unescaped, so a quote in either breaks the
            // body.
            out.write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        StringBuilder cookies = new StringBuilder();
        // Keeps only the name=value part of each Set-Cookie header, dropping its attributes, and
        // joins them with "; " as a Cookie header expects. With no Set-Cookie header, get returns
        // null and the loop throws.
        for (String cookie : connection.getHeaderFields().get("Set-Cookie")) {
            cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.split(";")[0]);
        }
        return cookies.toString();
    }

    static String account(String password) {
        // The setup-page account body, with the password repeated as its confirmation and inserted
        // unescaped.
        return "{\"username\":\"admin\",\"password\":\"" + password + "\",\"password2\":\"" + password + "\"}";
    }

    public static int send(String method, String path, String body, String cookie) throws Exception {
        return send(method, path, body, cookie, new StringBuilder());
    }

    public static int send(String method, String path, String body, String cookie, StringBuilder answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port() + "/iserver" + path)
                .openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed, so a redirect to a sign-in page shows up as a 3xx code
        // instead of the page's 200.
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // Below 400 the body is read from the input stream; from 400 up, getInputStream throws, so
        // the error stream is read instead. That stream may be null when there is no body, and
        // then answer is left as it was.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                answer.append(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
        }
        return code;
    }
}
