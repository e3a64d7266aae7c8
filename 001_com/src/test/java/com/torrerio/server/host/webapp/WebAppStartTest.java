package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application started as the container starts it: a copy of src/main/webapp (web.xml,
 * the config directory WEB-INF) in Jetty on loopback, through StartingWrapperFilter and
 * ApplicationFilter. The licence is refused (no native licence API), so requests go to the setup
 * page (the setup step).
 */
public class WebAppStartTest {
    private static Server server;
    private static String root;

    @BeforeClass
    public static void start() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/iserver");
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/iserver";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "text/html");
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String[] get(String path) throws Exception {
        HttpURLConnection connection = open(path, "GET");
        return new String[] { String.valueOf(connection.getResponseCode()), body(connection) };
    }

    /** The setup step's answer, once the startup page has given way to the started server. */
    private static String[] setupAnswer() throws Exception {
        String[] answer = get("/_setup");
        long end = System.currentTimeMillis() + 120000;
        while (answer[1].contains("<p id=\"status\">Starting...</p>") && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            answer = get("/_setup");
        }
        return answer;
    }

    /** GET / goes to the setup step while the licence is refused, and the answer names the licence. */
    @Test
    public void rootIsAnsweredBySetupStep() throws Exception {
        String[] setup = setupAnswer();
        assertTrue(setup[1], setup[1].toLowerCase().contains("licen"));
        String[] rootAnswer = get("/");
        assertEquals(setup[0], rootAnswer[0]);
        assertEquals(setup[1], rootAnswer[1]);
    }

    /** The published services (ServerImpl's /services) stay behind the licence gate. */
    @Test
    public void servicesStayBehindTheGate() throws Exception {
        String[] setup = setupAnswer();
        String[] services = get("/services");
        assertEquals(setup[0], services[0]);
        assertEquals(setup[1], services[1]);
    }
}
