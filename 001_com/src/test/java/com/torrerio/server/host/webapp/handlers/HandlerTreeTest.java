package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped handler tree behind the licence gate (the tree of handlers.xml without
 * EnvironmentCheckHandler), the web application started in Jetty on loopback.
 */
public class HandlerTreeTest {
    /**
     * Base address including the /iserver context, set once the server has started.
     */
    private static String root;
    /** The HAR log the copy's iserver-system.xml enables (in ../logs, where the server keeps them). */
    private static final String HAR_NAME = "handlerTreeTest";
    /**
     * Relative to the working directory; it is deleted after the class so a later run starts
     * without it.
     */
    private static final File HAR_FILE = new File("../logs", HAR_NAME + ".har");

    @BeforeClass
    public static void start() throws Exception {
        File webapp = WebAppStartTest.copy();
        File output = new File(webapp, "output");
        output.mkdirs();
        // The space in the name is what makes the doubly encoded request in the static-files test
        // meaningful.
        Files.write(new File(output, "result one.txt").toPath(), "done".getBytes(StandardCharsets.UTF_8));
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>", "<harLog><enabled>true</enabled>"
                + "<name>" + HAR_NAME + "</name><monitorURLs><monitorURL>/iserver/services/map-world/rest</monitorURL></monitorURLs>"
                + "</harLog></server>");
        // Without securityHandler, none of these requests needs a login.
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler", "securityHandler");
        root = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver";
    }

    @AfterClass
    public static void stop() throws Exception {
        HAR_FILE.delete();
        WebAppStartTest.stop();
        // The server's stop deregisters the SQLite driver, as a web application does when it is
        // unloaded; the other tests of this JVM open SQLite files through DriverManager.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        // A status other than 200 fails with the path as the message, before any body is read.
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            return out.toByteArray();
        }
    }

    @Test
    public void staticFilesAndTheOutputDirectoryAreServed() throws Exception {
        // Compared byte for byte with the same image on the test classpath.
        byte[] logo = IOUtils.toByteArray(getClass().getClassLoader().getResource("staticFiles/startupstatic/img/logo_with_text.png"));
        assertArrayEquals(logo, get("/static/startupstatic/img/logo_with_text.png"));
        // OutputPathHandler URL-decodes the path it forwards to, so a name encoded once more by the
        // client is found (the container alone would look for "result%20one.txt").
        assertEquals("done", new String(get("/output/result%2520one.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void memberIdIsTheServerId() throws Exception {
        assertEquals(WebAppStartTest.servletContext().getAttribute("com.torrerio.server.id"),
                new String(get("/member/id"), StandardCharsets.UTF_8));
    }

    /** A WFS 2.0.0 filter in the address (FILTER=) reaches the service as sent: the one point of CODE 102. */
    @Test
    public void aWfsFilterInTheAddressSelectsTheFeatures() throws Exception {
        // Encoded so the filter's angle brackets, colons and slashes survive in the query string.
        String filter = URLEncoder.encode("<fes:Filter><fes:PropertyIsEqualTo><fes:ValueReference>CODE</fes:ValueReference>"
                + "<fes:Literal>102</fes:Literal></fes:PropertyIsEqualTo></fes:Filter>", "UTF-8");
        String features = new String(get("/services/data-luqiao/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature"
                + "&TYPENAMES=luqiao_mysql:point&FILTER=" + filter), StandardCharsets.UTF_8);
        assertTrue(features, features.contains("numberReturned=\"1\""));
    }

    /**
     * The HAR log of iserver-system.xml: a service request under its monitor URL is added to the
     * log's file, one elsewhere is not.
     */
    @Test
    public void monitoredRequestsAreWrittenToTheHarLog() throws Exception {
        // Deleted first, so the log holds only this test's requests.
        HAR_FILE.delete();
        ((HttpURLConnection) new URL(root + "/services/data-luqiao/rest/data.json").openConnection()).getResponseCode();
        get("/services/map-world/rest/maps.json");
        // Read straight after the responses, so the entries must already be written when the
        // response arrives.
        String har = new String(Files.readAllBytes(HAR_FILE.toPath()), StandardCharsets.UTF_8);
        assertTrue(har, har.contains(root + "/services/map-world/rest/maps.json"));
        assertTrue(har, !har.contains("data-luqiao"));
    }

    /**
     * A proxy node's report (PUT /proxynode/reporter, with the node's address as the node sees it)
     * reaches the server's proxy nodes, under the address the request came from; DELETE with its
     * id removes it.
     */
    @Test
    public void aProxyNodeReportIsKeptAndRemoved() throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(root + "/proxynode/reporter.json").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        put.getOutputStream().write("{\"proxyNodeID\":\"node-1\",\"address\":\"10.1.2.3:8090\",\"protocol\":\"http\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(204, put.getResponseCode());
        ServerConfiguration configuration = (ServerConfiguration) WebAppStartTest.servletContext()
                .getAttribute("com.torrerio.server.ServerConfiguration");
        ProxyNodeInfo node = null;
        for (ProxyNodeInfo info : configuration.getProxyNodeInfos()) {
            // If several nodes carried this id, the last one would be kept.
            node = "node-1".equals(info.proxyNodeID) ? info : node;
        }
        // The host comes from the request's origin (loopback); only the port 8090 is kept from the
        // reported address.
        assertEquals("127.0.0.1:8090", node == null ? null : node.address);

        HttpURLConnection delete = (HttpURLConnection) new URL(root + "/proxynode/reporter.json?proxyNodeID=node-1").openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(204, delete.getResponseCode());
        // After DELETE, no node with this id may remain.
        for (ProxyNodeInfo info : configuration.getProxyNodeInfos()) {
            assertTrue(info.proxyNodeID, !"node-1".equals(info.proxyNodeID));
        }
    }
}
