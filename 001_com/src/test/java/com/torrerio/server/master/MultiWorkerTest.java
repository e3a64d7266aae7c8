package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.ApplicationFilter;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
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
 * Multi-worker mode: the shipped server (licence gate and security handler removed) with
 * <multiworkers> enabled for one worker. BasicHandler builds the master from masterbeans.xml, which
 * starts a worker JVM (WorkerLauncher start with workerbeans.xml) that reports over RMI on
 * loopback; the master pushes the configured services to it, and a request for a service to the
 * master is answered by the worker.
 */
public class MultiWorkerTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server server;
    private static ServletContextHandler context;
    private static int workerPort;

    @BeforeClass
    public static void start() throws Exception {
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        for (String name : new String[] { "web.xml", "iserver-log4j.properties" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        String services = new String(Files.readAllBytes(new File(shipped, "iserver-services.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "iserver-services.xml").toPath(), services.replace("001_com/src/main/webapp/WEB-INF/data/",
                new File(shipped, "data").getAbsolutePath() + "/").getBytes(StandardCharsets.UTF_8));
        try (ServerSocket socket = new ServerSocket(0)) {
            workerPort = socket.getLocalPort();
        }
        String system = new String(Files.readAllBytes(new File(shipped, "iserver-system.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "iserver-system.xml").toPath(), system.replace("</server>",
                "<multiworkers><enabled>true</enabled><workerCount>1</workerCount><workerPortStart>" + workerPort
                        + "</workerPortStart><workerPortEnd>" + workerPort + "</workerPortEnd><workerBaseDir>"
                        + home.newFolder("workers").getAbsolutePath() + "</workerBaseDir></multiworkers></server>")
                .getBytes(StandardCharsets.UTF_8));
        String handlers = new String(Files.readAllBytes(new File(shipped, "handlers.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "handlers.xml").toPath(), handlers.replace("<value>environmentCheckHandler</value>", "")
                .replace("<value>securityHandler</value>", "").getBytes(StandardCharsets.UTF_8));

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aServiceRequestToTheMasterIsAnsweredByItsWorker() throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        int code = 0;
        String body = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                    + "/iserver/services/map-world/rest/maps.json").openConnection();
            code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            if (code == 200 && body.contains("world")) {
                break;
            }
            Thread.sleep(500);
        }
        assertEquals(200, code);
        assertTrue(code + " " + body, body.contains("world"));

        HttpURLConnection worker = (HttpURLConnection) new URL("http://127.0.0.1:" + workerPort
                + "/iserver/services/map-world/rest/maps.json").openConnection();
        assertEquals(200, worker.getResponseCode());
    }
}
