package com.torrerio.services.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProfileResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import net.opengis.ows.v_1_1_0.AcceptVersionsType;
import net.opengis.wps.v_1_0_0.GetCapabilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WPS 1.0.0 interface of a spatial analysis service, served by WPSServlet in Jetty with the
 * shipped WPSConfig and config/wps documents.
 */
public class WPSServletTest {
    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        WPSServlet servlet = new WPSServlet();
        context.addServlet(new ServletHolder(servlet), "/services/spatialanalyst/wps100");
        server.setHandler(context);
        server.start();
        // A spatial analyst with no data: the service lists its processes without touching data.
        final Object analyst = Proxy.newProxyInstance(SpatialAnalyst.class.getClassLoader(),
                new Class<?>[] {SpatialAnalyst.class}, (proxy, method, args) -> {
                    if (List.class.equals(method.getReturnType())) {
                        return new ArrayList<Object>();
                    }
                    if (ProfileResult.class.equals(method.getReturnType())) {
                        ProfileResult profile = new ProfileResult();
                        profile.succeed = true;
                        profile.profile = new Geometry[] {new Geometry()};
                        profile.profile[0].points = new Point2D[] {new Point2D(0, 12), new Point2D(5, 17)};
                        return profile;
                    }
                    return null;
                });
        servlet.setInterfaceContext(new InterfaceContext() {
            @SuppressWarnings("unchecked")
            public <T> List<T> getComponents(Class<T> componentType) {
                return componentType.isInstance(analyst) ? Collections.singletonList((T) analyst)
                        : new ArrayList<T>();
            }

            public <T> T getConfig(Class<T> configType) {
                return null;
            }
        });
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        url = "http://127.0.0.1:" + port + "/iserver/services/spatialanalyst/wps100";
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
    public void capabilitiesOfferTheSpatialProcessesAtTheServiceAddress() throws Exception {
        String capabilities = get("?service=WPS&request=GetCapabilities");
        assertTrue(capabilities, capabilities.contains("Capabilities"));
        assertTrue(capabilities, capabilities.contains(">buffer<"));
        assertTrue(capabilities, capabilities.contains(">extractIsoregion<"));
        // The routing and transfer processes belong to other components.
        assertFalse(capabilities, capabilities.contains(">Path<"));
        assertFalse(capabilities, capabilities.contains(">transferPath<"));
        assertTrue(capabilities, capabilities.contains(url + "?"));
    }

    @Test
    public void anExecuteWithoutProcessIsReportedAsAnOwsException() throws Exception {
        String report = get("?service=WPS&version=1.0.0&request=Execute");
        assertTrue(report, report.contains("ExceptionReport"));
        assertTrue(report, report.contains("exceptionCode=\"InvalidParameterValue\""));
        assertTrue(report, report.contains("identifier is null"));
    }

    @Test
    public void describeProcessNamesTheInputsTheProcessReads() throws Exception {
        String descriptions = get("?service=WPS&version=1.0.0&request=DescribeProcess&identifier=buffer");
        assertTrue(descriptions, descriptions.contains("ProcessDescriptions"));
        assertTrue(descriptions, descriptions.contains(">InputGeometry<"));
        assertTrue(descriptions, descriptions.contains(">BufferDistance<"));
        // Only the process asked for is described.
        assertFalse(descriptions, descriptions.contains(">operatePolygon<"));
    }

    @Test
    public void aStoredExecuteAnswersWithTheResponseTemplateFilledForTheProcess() throws Exception {
        // The analyst of this service has no result for the dataset, so no output file is written.
        String response = get("?service=WPS&version=1.0.0&request=Execute&identifier=buffer"
                + "&DataInputs=dataset=roads&ResponseDocument=result&StoreExecuteResponse=true");
        assertTrue(response, response.contains("ExecuteResponse"));
        assertTrue(response, response.contains(">Buffer<"));
        assertTrue(response, response.contains("serviceInstance=\"" + url + "\""));
    }

    @Test
    public void aDirectProfileInGmlAnswersWithTheProfileLine() throws Exception {
        String gml = get("?service=WPS&version=1.0.0&request=Execute&identifier=CalculateProfile&DataInputs=dataSet=dem");
        assertTrue(gml, gml.contains("FeatureCollection"));
        assertTrue(gml, gml.contains("5.0,17.0"));
    }

    @Test
    public void capabilitiesAskedInAnotherVersionAreStillBuiltForTheNextRequest() throws Exception {
        GenerateCapabilities capabilities = new GenerateCapabilities(null, null, null, url, 0);
        GetCapabilities other = new GetCapabilities();
        other.setAcceptVersions(new AcceptVersionsType());
        other.getAcceptVersions().getVersion().add("2.0.0");
        capabilities.execute(other);
        assertNotNull(capabilities.execute(new GetCapabilities()));
    }
}
