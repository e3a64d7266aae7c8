package com.torrerio.services.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WCS 1.1.x interface of a data service, served by WCSServlet in Jetty with the shipped
 * WCSConfig: a datasource holding a grid (a coverage) and a point dataset (not one).
 */
public class WCSServletTest {
    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        WCSServlet servlet = new WCSServlet();
        context.addServlet(new ServletHolder(servlet), "/services/data-dem/wcs111");
        server.setHandler(context);
        server.start();

        final DatasourceInfo datasource = new DatasourceInfo();
        datasource.name = "terrain";
        datasource.engineType = EngineType.UDB;
        final DatasetGridInfo dem = new DatasetGridInfo();
        dem.name = "dem";
        dem.dataSourceName = "terrain";
        dem.type = DatasetType.GRID;
        dem.bounds = new Rectangle2D(100, 20, 110, 30);
        dem.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        dem.minValue = 12;
        dem.maxValue = 3480;
        final DatasetInfo towns = new DatasetInfo();
        towns.name = "towns";
        towns.dataSourceName = "terrain";
        towns.type = DatasetType.POINT;
        final Object data = Proxy.newProxyInstance(Data.class.getClassLoader(), new Class<?>[] {Data.class},
                (proxy, method, args) -> {
                    if ("getDatasourceInfos".equals(method.getName())) {
                        return Collections.singletonList(datasource);
                    }
                    if ("getDatasetInfos".equals(method.getName())) {
                        return "terrain".equals(args[0]) ? Arrays.asList(dem, towns) : new ArrayList<Object>();
                    }
                    return null;
                });
        final WCSConfig config = new WCSConfig();
        config.version = "1.1.1";
        servlet.setInterfaceContext(new InterfaceContext() {
            @SuppressWarnings("unchecked")
            public <T> List<T> getComponents(Class<T> componentType) {
                return componentType.isInstance(data) ? Collections.singletonList((T) data) : new ArrayList<T>();
            }

            public <T> T getConfig(Class<T> configType) {
                return configType.isInstance(config) ? configType.cast(config) : null;
            }
        });
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        url = "http://127.0.0.1:" + port + "/iserver/services/data-dem/wcs111";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String get(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theGridIsOfferedAndDescribedAsACoverage() throws Exception {
        String capabilities = get("?service=WCS&request=GetCapabilities");
        assertTrue(capabilities, capabilities.contains("version=\"1.1.1\""));
        assertTrue(capabilities, capabilities.contains(">dem<"));
        assertFalse(capabilities, capabilities.contains(">towns<"));
        assertTrue(capabilities, capabilities.contains(url + "?"));

        String description = get("?service=WCS&version=1.1.1&request=DescribeCoverage&identifiers=0");
        assertTrue(description, description.contains("CoverageDescriptions"));
        assertTrue(description, description.contains("urn:ogc:def:crs:EPSG::4326"));
        assertTrue(description, description.contains("3480"));
    }

    @Test
    public void aGetCoverageWithoutIdentifierIsReportedAsAnOwsException() throws Exception {
        String report = get("?service=WCS&version=1.1.1&request=GetCoverage&format=image/png");
        assertTrue(report, report.contains("ExceptionReport"));
        assertTrue(report, report.contains("exceptionCode=\"MissingParameterValue\""));
        assertTrue(report, report.contains("locator=\"identifier\""));
        assertTrue(report, report.contains("Missing parameter value: identifier"));
    }

    @Test
    public void aGetSchemaWithoutFileIsReportedAsAnOwsException() throws Exception {
        String report = get("?service=WCS&request=getschema");
        assertTrue(report, report.contains("exceptionCode=\"MissingParameterValue\""));
        assertTrue(report, report.contains("locator=\"file\""));
    }
}
