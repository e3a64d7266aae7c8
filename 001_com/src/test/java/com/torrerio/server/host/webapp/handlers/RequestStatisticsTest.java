package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.impl.InvocationInfo;
import com.torrerio.server.impl.RequestPerformanceRecord;
import com.torrerio.server.impl.RequestPerformanceRecordReader;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.RequestSearchParameter;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Request statistics: the shipped server (licence gate and security handler removed) with
 * performance statistics enabled and started in iserver-system.xml records each request to a
 * service with the provider calls it made (ApplicationFilter begins and ends the record, the
 * providers ServiceBeanBuilder wraps add the calls), and RequestPerformanceRecordDAO keeps them in
 * the SQLite file under WEB-INF/records, read back through the reader the filter publishes. The
 * reader shares the writer's connection, so it can see a record whose calls are still being
 * written: the test waits for the record to be complete.
 */
public class RequestStatisticsTest {
    private static File webapp;

    @BeforeClass
    public static void start() throws Exception {
        webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<performanceStatistics><enabled>true</enabled><started>true</started></performanceStatistics></server>");
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler", "securityHandler");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aServiceRequestIsRecordedWithItsProviderCalls() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/services/map-world/rest/maps.json?x=1").openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("world"));
        }

        RequestPerformanceRecordReader reader = (RequestPerformanceRecordReader) WebAppStartTest.servletContext()
                .getAttribute(RequestPerformanceRecordReader.class.getName());
        RequestSearchParameter parameter = new RequestSearchParameter();
        parameter.keywords = new String[] { "map-world" };
        Page<RequestPerformanceRecord> page = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            page = reader.getRecords(parameter);
            if (!page.content.isEmpty() && page.content.get(0).infos.size() == page.content.get(0).infoCount) {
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
        assertTrue(new File(webapp, "WEB-INF/records/requestPerformance.db").isFile());
    }

    @Test
    public void aSearchWhoseFirstKeywordIsBlankFindsTheRecord() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/services/data-luqiao/rest/data/datasources.json").openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();

        RequestPerformanceRecordReader reader = (RequestPerformanceRecordReader) WebAppStartTest.servletContext()
                .getAttribute(RequestPerformanceRecordReader.class.getName());
        RequestSearchParameter parameter = new RequestSearchParameter();
        parameter.keywords = new String[] { " ", "data-luqiao" };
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
        assertEquals("/iserver/services/data-luqiao/rest/data/datasources.json", page.content.get(0).request);
    }
}
