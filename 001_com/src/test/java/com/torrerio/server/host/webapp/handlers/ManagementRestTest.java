package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.ApplicationFilter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The management REST (/manager/**, ManagerServiceHandler of the shipped handlers.xml). Behind the
 * licence gate a management page gets the licence answer; with an administrator made on the setup
 * page, started again past the gate, the administrator, logged in through
 * the security API, reads the checksum of a file of the server (Restlet part, as a controlling
 * cluster member asks for it) and the page of recorded requests (Jersey part).
 */
public class ManagementRestTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Server server;
    private File configDir;

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void pastTheGateTheAdministratorReadsFileChecksumsAndRecordedRequests() throws Exception {
        start(true);
        assertEquals(500, send("GET", "/manager/providers.json", null, null));
        assertEquals(204, send("PUT", "/_setup", account("Secret-1a"), null));
        server.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
        start(false);
        File systemXml = new File(configDir, "iserver-system.xml");
        String md5Path = "/manager/filemanager/md5.json?paths=" + URLEncoder.encode(systemXml.getAbsolutePath(), "UTF-8");
        assertEquals(401, send("GET", md5Path, null, null));
        String admin = login("admin", "Secret-1a");
        StringBuilder md5 = new StringBuilder();
        assertEquals(200, send("GET", md5Path, null, admin, md5));
        String expected = DigestUtils.md5Hex(Files.readAllBytes(systemXml.toPath()));
        assertTrue(md5.toString(), md5.toString().toLowerCase().contains(expected));

        StringBuilder records = new StringBuilder();
        assertEquals(200, send("GET", "/manager/serverstatus/methodstatistics.json", null, admin, records));
        assertTrue(records.toString(), records.toString().contains("\"searchParameter\""));
    }

    @Test
    public void setupAdminRefusesAnEmptyPasswordThenMakesTheOnlyAccount() throws Exception {
        start(true);
        assertEquals(400, send("PUT", "/manager/setupAdmin.json", account(""), null));
        assertEquals(200, send("PUT", "/manager/setupAdmin.json", account("Secret-1a"), null));
        assertEquals(401, send("PUT", "/manager/setupAdmin.json", account("Secret-2b"), null));
        login("admin", "Secret-1a");
    }

    /**
     * The session cookie of a login through the security API.
     */
    private String login(String username, String password) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/iserver/services/security/login.json").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        StringBuilder cookies = new StringBuilder();
        for (String cookie : connection.getHeaderFields().get("Set-Cookie")) {
            cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.split(";")[0]);
        }
        return cookies.toString();
    }

    private static String account(String password) {
        return "{\"username\":\"admin\",\"password\":\"" + password + "\",\"password2\":\"" + password + "\"}";
    }

    private void start(boolean licenceGate) throws Exception {
        if (configDir == null) {
            configDir = home.newFolder("WEB-INF");
            File shipped = new File("src/main/webapp/WEB-INF");
            for (String name : new String[] { "web.xml", "iserver-log4j.properties", "iserver-system.xml" }) {
                Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
            }
            String services = new String(Files.readAllBytes(new File(shipped, "iserver-services.xml").toPath()), StandardCharsets.UTF_8);
            Files.write(new File(configDir, "iserver-services.xml").toPath(), services.replace("001_com/src/main/webapp/WEB-INF/data/",
                    new File(shipped, "data").getAbsolutePath() + "/").getBytes(StandardCharsets.UTF_8));
        }
        String handlers = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/handlers.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(handlers.contains("<value>managerServiceHandler</value>"));
        Files.write(new File(configDir, "handlers.xml").toPath(), (licenceGate ? handlers
                : handlers.replace("<value>environmentCheckHandler</value>", "")).getBytes(StandardCharsets.UTF_8));

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
    }

    private int send(String method, String path, String body, String cookie) throws Exception {
        return send(method, path, body, cookie, new StringBuilder());
    }

    private int send(String method, String path, String body, String cookie, StringBuilder answer) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/iserver" + path).openConnection();
        connection.setRequestMethod(method);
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
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                answer.append(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
        }
        return code;
    }
}
