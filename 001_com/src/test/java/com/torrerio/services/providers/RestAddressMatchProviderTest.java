package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The REST address-match provider, built by the server's ServiceBeanBuilder, over an address
 * service on loopback (a JDK HTTP server in the test, since the server's own address-match
 * interface needs the engine's address index): the addresses it answers are the service's
 * answers to the address or place asked.
 */
public class RestAddressMatchProviderTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return values;
    }

    @Test
    public void geocodingAndGeodecodingAnswerTheAddressesOfTheRemoteService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/addressmatch/v1/address/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String json;
            try {
                Map<String, String> values = query(exchange.getRequestURI().getRawQuery());
                if (path.endsWith("/geocoding.json")) {
                    json = "[{\"address\":\"" + values.get("address") + " No. 1\",\"location\":{\"x\":121.42,\"y\":28.55},\"score\":"
                            + values.get("maxReturn") + "}]";
                } else if (path.endsWith("/geodecoding.json")) {
                    json = "[{\"address\":\"near " + values.get("x") + "," + values.get("y") + " within "
                            + values.get("geoDecodingRadius") + "\",\"location\":{\"x\":" + values.get("x") + ",\"y\":"
                            + values.get("y") + "},\"score\":1}]";
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        RestAddressMatchProvider provider = startedProvider();

        GeoCodingParam coding = new GeoCodingParam();
        coding.address = "Luqiao";
        coding.fromIndex = 0;
        coding.toIndex = 10;
        coding.maxReturn = 5;
        List<GeoAddress> places = provider.geocoding(coding);
        assertEquals(1, places.size());
        assertEquals("Luqiao No. 1", places.get(0).address);
        assertEquals(121.42, places.get(0).location.x, 1e-9);
        assertEquals(5, places.get(0).score, 1e-9);

        GeoDecodingParam decoding = new GeoDecodingParam();
        decoding.x = 121.4;
        decoding.y = 28.5;
        decoding.geoDecodingRadius = 100;
        decoding.maxReturn = 1;
        List<GeoAddress> addresses = provider.geodecoding(decoding);
        assertEquals(1, addresses.size());
        assertEquals("near 121.4,28.5 within 100.0", addresses.get(0).address);
        assertEquals(28.5, addresses.get(0).location.y, 1e-9);
    }

    @Test
    public void anAddressWithSpacesAndAmpersandReachesTheServiceWhole() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/addressmatch/v1/address/", exchange -> {
            String address;
            try {
                address = query(exchange.getRequestURI().getRawQuery()).get("address");
            } catch (Exception e) {
                address = e.toString();
            }
            byte[] body = ("[{\"address\":\"" + address + "\",\"score\":1}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        RestAddressMatchProvider provider = startedProvider();

        GeoCodingParam coding = new GeoCodingParam();
        coding.address = "Smith & Sons Road 5";
        coding.toIndex = 10;
        coding.maxReturn = 5;
        List<GeoAddress> places = provider.geocoding(coding);
        assertEquals("Smith & Sons Road 5", places.get(0).address);
    }

    /** Starts the stand-in address service and builds the provider on it, as the server builds it from its setting. */
    private RestAddressMatchProvider startedProvider() {
        server.start();
        RestAddressMatchProviderSetting setting = new RestAddressMatchProviderSetting();
        setting.restServiceRootURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/addressmatch/";
        setting.useCache = false;
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "address";
        providerSetting.type = RestAddressMatchProvider.class.getName();
        providerSetting.config = setting;
        return (RestAddressMatchProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
    }
}
