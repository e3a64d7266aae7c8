package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.services.components.impl.AddressMatchImpl;
import com.torrerio.services.providers.RestAddressMatchProvider;
import com.torrerio.services.providers.RestAddressMatchProviderSetting;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Geocoding and reverse geocoding of an address-match service (AddressMatchImpl on the REST
 * address-match provider, which needs no engine) published by the server on the shipped
 * "restjsr" interface: the provider asks another server of this kind, played by a loopback HTTP
 * server that answers with given JSON.
 */
public class AddressMatchRestTest {
    /**
     * Stands in for the remote server that the REST provider asks. It listens on loopback and is
     * stopped after the class.
     */
    private static HttpServer upstream;
    /**
     * The HttpServer handler thread adds requests while the test thread reads them, hence a
     * copy-on-write list.
     */
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    private static String address;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes a free port, read back below. A backlog of 0 means the system default.
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            // Only the path picks the answer. Geocoding gets "Luqiao Road 1" and every other path
            // gets "Luqiao Road 3", so the tests can tell which call reached the provider.
            String answer = path.endsWith("/v1/address/geocoding.json")
                    ? "[{\"address\":\"Luqiao Road 1\",\"location\":{\"x\":121.37,\"y\":28.58},\"score\":0.9}]"
                    : "[{\"address\":\"Luqiao Road 3\",\"location\":{\"x\":121.38,\"y\":28.57},\"score\":0.7}]";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is known ahead, so the response is not chunked. body is never empty here;
            // for HttpServer a length of 0 would mean chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        upstream.start();
        // The provider's root URL. Its requests therefore arrive with paths starting
        // /remote/restjsr, which the assertions check.
        String remote = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/remote/restjsr";
        // Both inserts go at the head of the shipped lists. The component names its provider
        // "rest-address", and useCache false makes every call reach the loopback server and land
        // in asked.
        String services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"address-remote\" class=\""
                + AddressMatchImpl.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"rest-address\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"rest-address\" class=\"" + RestAddressMatchProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + RestAddressMatchProviderSetting.class.getName()
                        + "\"><restServiceRootURL>" + remote + "</restServiceRootURL><useCache>false</useCache></config></provider>"));
        // Component name, then interface name, then the Jersey resource path v1/address.
        address = services + "/address-remote/restjsr/v1/address";
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops Jetty and deletes the config copy; the GIS server itself stays up.
        RestServletTest.stop();
        upstream.stop(0);
    }

    @Test
    public void addressesAreFoundAndPlacesDecodedThroughTheProvider() throws Exception {
        JSONArray found = new JSONArray(RestServletTest.get(address + "/geocoding.json?address=Luqiao&maxReturn=5", "application/json"));
        assertEquals(1, found.length());
        JSONObject first = found.getJSONObject(0);
        assertEquals("Luqiao Road 1", first.getString("address"));
        assertEquals(121.37, first.getJSONObject("location").getDouble("x"), 0);
        // asked.get(0) is the geocoding request only while no other test of this class reaches the
        // loopback server first. fromIndex and toIndex go out as 0, and maxReturn is passed
        // through.
        assertTrue(asked.toString(), asked.get(0).startsWith("/remote/restjsr/v1/address/geocoding.json?address=Luqiao&fromIndex=0&toIndex=0&maxReturn=5"));

        JSONArray decoded = new JSONArray(RestServletTest.get(address + "/geodecoding.json?x=121.38&y=28.57&geoDecodingRadius=500", "application/json"));
        assertEquals("Luqiao Road 3", decoded.getJSONObject(0).getString("address"));
        // The last recorded request is the geodecoding one just made.
        String request = asked.get(asked.size() - 1);
        // Only x before y is fixed in the order. The radius is forwarded as a double, so 500
        // becomes "500.0".
        assertTrue(request, request.startsWith("/remote/restjsr/v1/address/geodecoding.json?x=121.38&y=28.57&")
                && request.contains("&geoDecodingRadius=500.0"));
    }

    @Test
    public void rootPageLinksTheAddressPage() throws Exception {
        // Strips "v1/address", leaving the Jersey root with its trailing slash, e.g.
        // .../address-remote/restjsr/v1/address becomes .../address-remote/restjsr/.
        String page = RestServletTest.get(address.substring(0, address.length() - "v1/address".length()), "text/html");
        assertTrue(page, page.contains("<a href=\"" + address + ".html\">address</a>"));
    }

    @Test
    public void geocodingWithoutAnAddressIsABadRequest() throws Exception {
        // "%20" is a single space. A blank address is answered with 400 rather than forwarded.
        HttpURLConnection connection = (HttpURLConnection) new URL(address + "/geocoding.json?address=%20").openConnection();
        assertEquals(400, connection.getResponseCode());
    }
}
