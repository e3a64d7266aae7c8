package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two servers on loopback: the master runs the cluster's REST interface (ClusterServlet over a
 * Cluster, as ClusterServiceHandler starts them once its licence check has passed); the member is
 * the shipped server (handlers.xml without the licence gate) whose iserver-system.xml names the
 * master's cluster, as the cluster it joins and as a cluster it reports to. The member's report
 * reaches the master.
 */
public class ClusterMemberReportTest {
    private static Server master;
    private static Cluster cluster;
    private static String clusterRoot;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port. The port actually bound is read back for
        // clusterRoot.
        master = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler masterContext = new ServletContextHandler();
        masterContext.setContextPath("/iserver");
        ClusterServlet clusterServlet = new ClusterServlet();
        ServletHolder holder = new ServletHolder(clusterServlet);
        // Initialised when the master starts rather than at the first request, so the interface
        // context set after start goes to a servlet that has already been initialised.
        holder.setInitOrder(1);
        masterContext.addServlet(holder, "/services/cluster/*");
        master.setHandler(masterContext);
        master.start();
        cluster = new Cluster();
        // This is the Cluster the tests poll for the member's entry.
        clusterServlet.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(cluster)));
        clusterRoot = "http://127.0.0.1:" + ((ServerConnector) master.getConnectors()[0]).getLocalPort() + "/iserver/services/cluster";

        File webapp = WebAppStartTest.copy();
        // The closing tag is replaced by the clustering block plus the tag. The same master
        // address is named both as the cluster joined and as the one reported to.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<clustering><cluster><enabled>true</enabled><address>" + clusterRoot + "</address></cluster>"
                        + "<reporters><reporter><address>" + clusterRoot + "</address><enabled>true</enabled></reporter></reporters>"
                        + "</clustering></server>");
        // environmentCheckHandler is the licence gate. Without it the member starts here.
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        master.stop();
        // The server's stop deregisters the SQLite driver. It is registered again for the other
        // tests of this JVM.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void theMemberReportReachesTheMaster() throws Exception {
        // The report arrives asynchronously, so this waits up to 20 s. The member runs in this
        // JVM, so its id is this JVM's server sign.
        long end = System.currentTimeMillis() + 20000;
        while (cluster.getMember(Tool.getServerSign()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("no report from the member", cluster.getMember(Tool.getServerSign()) != null);

        HttpURLConnection connection = (HttpURLConnection) new URL(clusterRoot + "/members.json").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String members = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(members, members.contains(Tool.getServerSign()));
        }
    }

    @Test
    public void aReportWithoutMemberIdIsRefusedWithTheClusterMessage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(clusterRoot + "/members.json").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body has services but no id, which the cluster refuses with 400 and its own message.
        connection.getOutputStream().write("{\"services\":[]}".getBytes(StandardCharsets.UTF_8));
        assertEquals(400, connection.getResponseCode());
        try (InputStream in = connection.getErrorStream()) {
            String body = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(body, body.contains("The id of the member is null"));
        }
    }

    /**
     * The member answers whether it reports to a cluster (/member/reporterenabled, what a cluster
     * asks its members): true for the cluster its iserver-system.xml names as a reporter, 404 for
     * another.
     */
    @Test
    public void theMemberSaysToWhichClusterItReports() throws Exception {
        String asked = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/member/reporterenabled.json?clusterService=";
        HttpURLConnection connection = (HttpURLConnection) new URL(asked + URLEncoder.encode(clusterRoot, "UTF-8")).openConnection();
        int code = connection.getResponseCode();
        // Codes of 400 and above are read from the error stream, since getInputStream throws for
        // them. Code and body are compared as one string so a failure shows both.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            assertEquals("200 true", code + " " + IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // Port 1 gives a cluster address the member was never configured with.
        connection = (HttpURLConnection) new URL(asked + URLEncoder.encode("http://127.0.0.1:1/iserver/services/cluster", "UTF-8")).openConnection();
        assertEquals(404, connection.getResponseCode());
    }
}
