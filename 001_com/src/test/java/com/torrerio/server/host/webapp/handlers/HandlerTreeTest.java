package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.server.host.webapp.ApplicationFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped handler tree behind the licence gate (the tree of handlers.xml without
 * EnvironmentCheckHandler), run by ApplicationFilter in Jetty on loopback.
 */
public class HandlerTreeTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server jetty;
    private static ServletContextHandler context;
    private static String root;

    @BeforeClass
    public static void start() throws Exception {
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        for (String name : new String[] { "iserver-system.xml", "iserver-services.xml", "web.xml", "iserver-log4j.properties" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        String handlers = new String(Files.readAllBytes(new File(shipped, "handlers.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "handlers.xml").toPath(),
                handlers.replace("<value>environmentCheckHandler</value>", "").getBytes(StandardCharsets.UTF_8));
        File output = home.newFolder("output");
        Files.write(new File(output, "result one.txt").toPath(), "done".getBytes(StandardCharsets.UTF_8));

        jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        jetty.setHandler(context);
        jetty.start();
        root = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/iserver";
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        // The server's stop deregisters the SQLite driver, as a web application does when it is
        // unloaded; the other tests of this JVM open SQLite files through DriverManager.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            return out.toByteArray();
        }
    }

    @Test
    public void staticFilesAndTheOutputDirectoryAreServed() throws Exception {
        byte[] logo = IOUtils.toByteArray(getClass().getClassLoader().getResource("staticFiles/startupstatic/img/logo_with_text.png"));
        assertArrayEquals(logo, get("/static/startupstatic/img/logo_with_text.png"));
        // OutputPathHandler URL-decodes the path it forwards to, so a name encoded once more by the
        // client is found (the container alone would look for "result%20one.txt").
        assertEquals("done", new String(get("/output/result%2520one.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void memberIdIsTheServerId() throws Exception {
        assertEquals(context.getServletContext().getAttribute("com.torrerio.server.id"),
                new String(get("/member/id"), StandardCharsets.UTF_8));
    }
}
