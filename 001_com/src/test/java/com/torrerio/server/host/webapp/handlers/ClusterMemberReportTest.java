package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.host.webapp.ApplicationFilter;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two servers on loopback: the master runs the cluster's REST interface (ClusterServlet over a
 * Cluster, as ClusterServiceHandler starts them once its licence check has passed); the member is
 * the shipped server (handlers.xml without the licence gate) whose iserver-system.xml names the
 * master's cluster. The member's report reaches the master.
 */
public class ClusterMemberReportTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server master;
    private static Server member;
    private static Cluster cluster;
    private static String clusterRoot;

    @BeforeClass
    public static void start() throws Exception {
        master = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler masterContext = new ServletContextHandler();
        masterContext.setContextPath("/iserver");
        ClusterServlet clusterServlet = new ClusterServlet();
        ServletHolder holder = new ServletHolder(clusterServlet);
        holder.setInitOrder(1);
        masterContext.addServlet(holder, "/services/cluster/*");
        master.setHandler(masterContext);
        master.start();
        cluster = new Cluster();
        clusterServlet.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(cluster)));
        clusterRoot = "http://127.0.0.1:" + ((ServerConnector) master.getConnectors()[0]).getLocalPort() + "/iserver/services/cluster";

        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        for (String name : new String[] { "iserver-services.xml", "web.xml", "iserver-log4j.properties" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        String system = new String(Files.readAllBytes(new File(shipped, "iserver-system.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "iserver-system.xml").toPath(), system.replace("</server>",
                "<clustering><cluster><enabled>true</enabled><address>" + clusterRoot + "</address></cluster></clustering></server>")
                .getBytes(StandardCharsets.UTF_8));
        String handlers = new String(Files.readAllBytes(new File(shipped, "handlers.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "handlers.xml").toPath(),
                handlers.replace("<value>environmentCheckHandler</value>", "").getBytes(StandardCharsets.UTF_8));

        member = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        member.setHandler(context);
        member.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        member.stop();
        master.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void theMemberReportReachesTheMaster() throws Exception {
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
        connection.getOutputStream().write("{\"services\":[]}".getBytes(StandardCharsets.UTF_8));
        assertEquals(400, connection.getResponseCode());
        try (InputStream in = connection.getErrorStream()) {
            String body = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(body, body.contains("The id of the member is null"));
        }
    }
}
