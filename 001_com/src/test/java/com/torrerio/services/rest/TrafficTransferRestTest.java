package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.services.components.impl.TrafficTransferAnalystImpl;
import com.torrerio.services.providers.RestTrafficTransferAnalystProvider;
import com.torrerio.services.providers.RestTrafficTransferAnalystProviderSetting;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The traffic transfer REST tree (TrafficTransferAnalystRoot, mounted by the plugin
 * META-INF/extensions/services/rest/traffictransferanalyst) of a TrafficTransferAnalystImpl that
 * the server publishes on the shipped "restjsr" interface over the REST traffic transfer provider,
 * which asks another server of this kind: a loopback HTTP server answering with given JSON.
 */
public class TrafficTransferRestTest {
    private static HttpServer upstream;
    /**
     * The handler runs on the HTTP server's thread while the test reads the list.
     */
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    private static String root;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/", exchange -> {
            // The query is recorded decoded, so the assertions can look for the transferLines
            // JSON, such as "lineID":12, as plain text.
            asked.add(exchange.getRequestURI().getRawQuery() == null ? exchange.getRequestURI().getPath()
                    : exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            String path = exchange.getRequestURI().getPath();
            // Only the network list and the BusNet path answer. Any other path gets 404 with the
            // body "{}".
            String answer = path.endsWith("/traffictransferanalyst.json") ? "[{\"name\":\"BusNet\"}]"
                    : path.endsWith("/BusNet/path.json") ? "{\"count\":3,\"totalDistance\":1250.5,\"transferCount\":1}" : null;
            byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        upstream.start();
        String remote = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/remote/restjsr";
        // With useCache false, every call reaches the loopback server, and the check of the
        // recorded path request depends on that.
        String services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"traffic-remote\" class=\""
                + TrafficTransferAnalystImpl.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"rest-traffic\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"rest-traffic\" class=\"" + RestTrafficTransferAnalystProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + RestTrafficTransferAnalystProviderSetting.class.getName()
                        + "\"><restServiceRootURL>" + remote + "</restServiceRootURL><useCache>false</useCache></config></provider>"));
        root = services + "/traffic-remote/restjsr/traffictransferanalyst";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
        upstream.stop(0);
    }

    @Test
    public void networksAreListedAndAPathWithChosenLinesIsFoundThroughTheProvider() throws Exception {
        JSONArray networks = new JSONArray(RestServletTest.get(root + ".json", "application/json"));
        assertEquals(networks.toString(), "BusNet", networks.getJSONObject(0).getString("name"));
        assertTrue(networks.toString(), networks.getJSONObject(0).getString("path").endsWith("/traffictransferanalyst/BusNet"));

        String lines = "[{\"lineID\":12,\"startStopIndex\":0,\"endStopIndex\":3}]";
        JSONObject guide = new JSONObject(RestServletTest.get(root + "/BusNet/path.json?points=[1,5]&transferLines="
                + URLEncoder.encode(lines, "UTF-8"), "application/json"));
        assertEquals(1250.5, guide.getDouble("totalDistance"), 0);
        assertEquals(1, guide.getInt("transferCount"));
        // get() throws if the provider never forwarded the path request.
        String request = asked.stream().filter(url -> url.startsWith("/remote/restjsr/traffictransferanalyst/BusNet/path.json")).findFirst().get();
        assertTrue(request, request.contains("\"lineID\":12") && request.contains("points=[1,5]"));

        // transferLines that is not a JSON array is answered with 400.
        HttpURLConnection badLines = (HttpURLConnection) new URL(root + "/BusNet/path.json?points=[1,5]&transferLines=lines").openConnection();
        assertEquals(400, badLines.getResponseCode());
    }
}
