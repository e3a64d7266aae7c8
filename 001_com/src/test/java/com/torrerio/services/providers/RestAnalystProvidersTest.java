package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The REST spatial-analysis and network-analysis providers, built by the server's
 * ServiceBeanBuilder, over an analysis service on loopback (a JDK HTTP server in the test, since
 * the server's own analysis interfaces need the engine's analysts): what they answer is what the
 * service computes from the geometry, distance and points they send.
 */
public class RestAnalystProvidersTest {

    private HttpServer server;

    private String root;

    @Before
    public void start() throws IOException {
        // Loopback on port 0, a free port per test, so tests do not clash with each other or other
        // processes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/analyst/spatialanalyst/geometry/buffer.json", exchange -> {
            // the buffer of a point as its bounding square
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            // Only the first point and the left distance are read. For the point (121.42, 28.55)
            // and 0.5, the square runs from 120.92 to 121.92 and from 28.05 to 29.05.
            JSONObject point = request.getJSONObject("sourceGeometry").getJSONArray("points").getJSONObject(0);
            double distance = request.getJSONObject("analystParameter").getJSONObject("leftDistance").getDouble("value");
            double x = point.getDouble("x");
            double y = point.getDouble("y");
            JSONArray square = new JSONArray();
            double[][] corners = {{x - distance, y - distance}, {x + distance, y - distance}, {x + distance, y + distance}, {x - distance, y + distance}};
            for (double[] corner : corners) {
                square.put(new JSONObject().put("x", corner[0]).put("y", corner[1]));
            }
            // One part of four points: the square is a single ring.
            JSONObject geometry = new JSONObject().put("type", "REGION").put("points", square).put("parts", new JSONArray().put(4));
            answer(exchange, new JSONObject().put("succeed", true).put("resultGeometry", geometry).toString());
        });
        // The network list names RoadNet@Changchun, the network whose weightmatrix address is
        // served below.
        server.createContext("/analyst/networkanalyst.json", exchange -> answer(exchange, "[{\"name\":\"RoadNet@Changchun\"}]"));
        server.createContext("/analyst/networkanalyst/RoadNet@Changchun/weightmatrix.json", exchange -> {
            // the straight-line distances between the nodes asked for
            String query = exchange.getRequestURI().getQuery();
            // The node list is read as the text between "nodes=" and "&parameter=", so nodes must
            // come first and parameter right after. Another order makes indexOf return -1 and the
            // handler fail.
            String nodes = query.substring("nodes=".length(), query.indexOf("&parameter="));
            JSONArray points = new JSONArray(URLDecoder.decode(nodes, "UTF-8"));
            JSONArray matrix = new JSONArray();
            for (int i = 0; i < points.length(); i++) {
                JSONArray row = new JSONArray();
                for (int j = 0; j < points.length(); j++) {
                    JSONObject from = points.getJSONObject(i);
                    JSONObject to = points.getJSONObject(j);
                    // Straight-line distance: (0, 0) to (3, 4) gives hypot(3, 4) = 5. The matrix
                    // is symmetric with a zero diagonal.
                    row.put(Math.hypot(from.getDouble("x") - to.getDouble("x"), from.getDouble("y") - to.getDouble("y")));
                }
                matrix.put(row);
            }
            answer(exchange, matrix.toString());
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/analyst";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the stream reports no more bytes (-1).
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length given is the exact byte count of the UTF-8 body, not the character count.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Goes through the same ServiceBeanBuilder path the server uses for configured providers, so
     * the settings are applied as they would be there.
     */
    private static Object build(Class<?> type, Object setting) {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "remote-analyst";
        providerSetting.type = type.getName();
        providerSetting.config = setting;
        return new ServiceBeanBuilder(new HashMap<String, String>()).buildProvider(providerSetting, new ArrayList<Object>(), true);
    }

    @Test
    public void geometryBufferIsTheRemoteServicesBufferOfTheSentGeometryAndDistance() {
        RestSpatialAnalystProviderSetting setting = new RestSpatialAnalystProviderSetting();
        setting.restServiceRootURL = root;
        // Without the cache every buffer request reaches the loopback service.
        setting.useCache = false;
        RestSpatialAnalystProvider provider = (RestSpatialAnalystProvider) build(RestSpatialAnalystProvider.class, setting);

        Geometry point = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(121.42, 28.55)}, GeometryType.POINT);
        BufferAnalystParameter parameter = new BufferAnalystParameter();
        parameter.leftDistance = new BufferDistance();
        parameter.leftDistance.value = 0.5;
        GeometrySpatialAnalystResult result = provider.buffer(point, parameter, null);

        assertTrue(result.succeed);
        Rectangle2D bounds = result.resultGeometry.getBounds();
        // 121.42 - 0.5 = 120.92 and 28.55 + 0.5 = 29.05: the square's left and top edges.
        assertEquals(120.92, bounds.getLeft(), 1e-9);
        assertEquals(29.05, bounds.getTop(), 1e-9);
    }

    @Test
    public void weightMatrixIsTheRemoteServicesMatrixOfTheSentNodes() {
        RestTransportationAnalystProviderSetting setting = new RestTransportationAnalystProviderSetting();
        setting.restServiceRootURL = root;
        setting.useCache = false;
        RestTransportationAnalystProvider provider = (RestTransportationAnalystProvider) build(RestTransportationAnalystProvider.class, setting);

        double[][] matrix = provider.computeWeightMatrix(new Point2D[] {new Point2D(0, 0), new Point2D(3, 4)},
                new TransportationAnalystParameter());

        assertEquals(2, matrix.length);
        // Row 0 holds the distances from (0, 0): 0 to itself and 5 to (3, 4).
        assertArrayEquals(new double[] {0, 5}, matrix[0], 1e-9);
        assertArrayEquals(new double[] {5, 0}, matrix[1], 1e-9);
    }
}
