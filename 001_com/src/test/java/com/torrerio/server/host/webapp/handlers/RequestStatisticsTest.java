package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.ApplicationFilter;
import com.torrerio.server.impl.InvocationInfo;
import com.torrerio.server.impl.RequestPerformanceRecord;
import com.torrerio.server.impl.RequestPerformanceRecordReader;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.RequestSearchParameter;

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
 * Request statistics: the shipped server (licence gate and security handler removed) with
 * performance statistics enabled and started in iserver-system.xml records each request to a
 * service with the provider calls it made (ApplicationFilter begins and ends the record, the
 * providers ServiceBeanBuilder wraps add the calls), and RequestPerformanceRecordDAO keeps them in
 * the SQLite file under WEB-INF/records, read back through the reader the filter publishes.
 */
public class RequestStatisticsTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server server;
    private static ServletContextHandler context;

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
        String system = new String(Files.readAllBytes(new File(shipped, "iserver-system.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "iserver-system.xml").toPath(), system.replace("</server>",
                "<performanceStatistics><enabled>true</enabled><started>true</started></performanceStatistics></server>")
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
    public void aServiceRequestIsRecordedWithItsProviderCalls() throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/iserver/services/map-world/rest/maps.json?x=1").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("world"));
        }

        RequestPerformanceRecordReader reader = (RequestPerformanceRecordReader) context.getServletContext()
                .getAttribute(RequestPerformanceRecordReader.class.getName());
        RequestSearchParameter parameter = new RequestSearchParameter();
        parameter.keywords = new String[] { "map-world" };
        Page<RequestPerformanceRecord> page = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            page = reader.getRecords(parameter);
            if (!page.content.isEmpty()) {
                break;
            }
            Thread.sleep(200);
        }
        assertEquals(1, page.content.size());
        RequestPerformanceRecord record = page.content.get(0);
        assertEquals("/iserver/services/map-world/rest/maps.json?x=1", record.request);
        assertTrue(record.infoCount > 0);
        assertEquals(record.infoCount, record.infos.size());
        boolean providerCall = false;
        for (InvocationInfo info : record.infos) {
            providerCall |= info.methodDescription.contains("ZXYTilesMapProvider");
        }
        assertTrue(String.valueOf(record.infos.get(0).methodDescription), providerCall);
        assertTrue(new File(home.getRoot(), "WEB-INF/records/requestPerformance.db").isFile());
    }
}
