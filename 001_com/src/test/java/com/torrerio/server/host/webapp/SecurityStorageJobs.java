package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.junit.After;

/**
 * The jobs of the security storage on a database of this machine (database, user and password
 * "iserversecurity" on loopback, made by .ci/run), named by the storageSetting of iserver-system.xml
 * (SecurityHandler hands it to Manager.resetStorageSetting at start): the administrator of the
 * setup page's admin step, a user and a role with its permissions added through the management
 * REST are stored there, and the users log in; started again and switched to other storage through the
 * management REST, the database's connection pool is closed. One web application runs in a JVM, so each database has its test class.
 */
public abstract class SecurityStorageJobs {
    static final String ACCOUNT = "iserversecurity";

    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
    }

    void runJobs(String type, String url) throws Exception {
        File webapp = WebAppStartTest.copy();
        // Puts the storage setting first inside SecuritySetting, so the web application uses this
        // database from its first start.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "<SecuritySetting>",
                "<SecuritySetting><storageSetting class=\"com.torrerio.server.config.SQLSecurityInfoStorageSetting\">"
                        + "<type>" + type + "</type><connInfo><dbType>" + type + "</dbType><jdbcUrl>" + url + "</jdbcUrl>"
                        + "<username>" + ACCOUNT + "</username><password>" + ACCOUNT + "</password></connInfo></storageSetting>");
        WebAppStartTest.startPastLicenceGate(webapp);
        // The same account as the web application's, to read directly what the management REST
        // stored.
        try (Connection connection = DriverManager.getConnection(url, ACCOUNT, ACCOUNT)) {
            // The query sorts, so the admin made at start must hold exactly these two roles in
            // this order.
            assertEquals("[ADMIN, SYSTEM]", roles(connection, "admin"));
            String admin = session("admin", "Admin-123");
            assertEquals(201, send("POST", "/manager/security/users.json",
                    "{\"name\":\"alice\",\"password\":\"Alice-123\",\"roles\":[\"PUBLISHER\"]}", admin));
            assertEquals(201, send("POST", "/manager/security/roles.json",
                    "{\"name\":\"EDITOR\",\"description\":\"edits\",\"users\":[\"alice\"],\"permissions\":"
                            + "{\"publishEnabled\":true,\"instanceAccessPermissions\":{\"permitted\":[\"map-world/rest\"],\"denied\":[]}}}",
                    admin));
            // PUBLISHER comes from the user's own roles and EDITOR from being listed among the
            // role's users, so both ways of linking must reach the table.
            assertEquals("[EDITOR, PUBLISHER]", roles(connection, "alice"));
            HttpURLConnection role = (HttpURLConnection) new URL(WebAppStartTest.root + "/manager/security/roles/EDITOR.json")
                    .openConnection();
            role.setRequestProperty("Cookie", admin);
            String editor = IOUtils.toString(role.getInputStream(), StandardCharsets.UTF_8);
            assertTrue(editor, editor.contains("\"publishEnabled\":true") && editor.contains("\"map-world/rest\""));
            HttpURLConnection read = (HttpURLConnection) new URL(WebAppStartTest.root + "/manager/security/users/alice.json")
                    .openConnection();
            read.setRequestProperty("Cookie", admin);
            String alice = IOUtils.toString(read.getInputStream(), StandardCharsets.UTF_8);
            assertTrue(alice, alice.contains("\"EDITOR\"") && alice.contains("\"PUBLISHER\""));
            // Only the assertions inside session matter here; the cookie is not used.
            session("alice", "Alice-123");
            HttpURLConnection wrong = WebAppStartTest.open("POST", "/services/security/login.json",
                    "{\"username\":\"alice\",\"password\":\"Alice-124\"}");
            // A wrong password still answers below 400 (getInputStream would throw otherwise),
            // with succeed false in the body.
            assertTrue(IOUtils.toString(wrong.getInputStream(), StandardCharsets.UTF_8).contains("\"succeed\":false"));
        }
        // Started again on the storage its iserver-system.xml names, then switched to SQLite files through
        // the management REST: the database's pool is closed.
        WebAppStartTest.stop();
        WebAppStartTest.start(webapp);
        WebAppStartTest.started("/");
        int port = URI.create(url.substring("jdbc:".length())).getPort();
        // After the restart the pool holds open connections, so the zero below is due to the
        // switch.
        assertTrue(connectionsTo(port) > 0);
        File other = Files.createTempDirectory("storage").toFile();
        assertEquals(200, send("PUT", "/manager/security/storagesetting.json", "{\"type\":\"SQLITE\",\"securityFileURI\":\"jdbc:sqlite:"
                + new File(other, "security.db") + "\",\"permissionFileURI\":\"jdbc:sqlite:" + new File(other, "services.db") + "\"}",
                session("admin", "Admin-123")));
        // Polls for at most 50 × 200 ms = 10 s while the pool closes.
        for (int wait = 0; wait < 50 && connectionsTo(port) > 0; wait++) {
            Thread.sleep(200);
        }
        assertEquals(0, connectionsTo(port));
    }

    /** The TCP connections of this JVM to a port (Linux: its socket descriptors in /proc/net/tcp and tcp6). */
    private static int connectionsTo(int port) throws Exception {
        Set<String> sockets = new HashSet<>();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // Socket descriptors link to "socket:[inode]".
                    sockets.add(Files.readSymbolicLink(descriptor).toString());
                } catch (IOException closed) {
                    // Closed while listed.
                }
            }
        }
        int count = 0;
        for (String table : new String[] { "/proc/self/net/tcp", "/proc/self/net/tcp6" }) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] fields = line.trim().split("\\s+");
                // fields[2] is the remote address with its port in four upper-case hex digits
                // (5432 gives ":1538"), fields[3] "01" is the established state, and fields[9] is
                // the inode. The tables list the whole network namespace, so the inode check keeps
                // only this JVM's sockets. The header line matches none of these.
                if (fields[2].endsWith(String.format(":%04X", port)) && fields[3].equals("01")
                        && sockets.contains("socket:[" + fields[9] + "]")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The role names of a user in the storage's view of users and roles, sorted. */
    private static String roles(Connection connection, String user) throws Exception {
        List<String> roles = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(
                "select rolename from usernames_rolenames where username = ? order by rolename")) {
            statement.setString(1, user);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    roles.add(result.getString(1));
                }
            }
        }
        // List.toString gives "[A, B]", the form the assertions compare, or "[]" for a user
        // without roles.
        return roles.toString();
    }

    static int send(String method, String path, String json, String cookie) throws Exception {
        HttpURLConnection connection = WebAppStartTest.open(method, path, json, cookie);
        int status = connection.getResponseCode();
        // Any status from 400 up fails with the error body, so callers only ever get a success
        // code.
        if (status >= 400) {
            throw new AssertionError(status + " " + IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8));
        }
        return status;
    }

    /** The session cookie of a login that succeeded. */
    static String session(String user, String password) throws Exception {
        HttpURLConnection login = WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
        assertEquals(200, login.getResponseCode());
        String answer = IOUtils.toString(login.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(user + ": " + answer, answer.contains("\"succeed\":true"));
        for (String cookie : login.getHeaderFields().get("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                // Only "JSESSIONID=value", without its attributes, so it can be sent back as a
                // Cookie header.
                return cookie.split(";")[0];
            }
        }
        throw new AssertionError("no session cookie");
    }
}
