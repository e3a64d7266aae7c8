package com.valdanix.hs.supermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.hs.common.api.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the app on a free loopback port with its server address pointed at a plain loopback
 * HTTP listener that only records the requests the services send (it answers 200 with an empty
 * body), and checks what each endpoint sends to the server's REST data service.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class EditAppRequestsTest {

    private static final String DATASETS =
            "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/";

    private static final List<String[]> REQUESTS = new CopyOnWriteArrayList<>();

    private static HttpServer recorder;

    @Autowired
    private TestRestTemplate rest;

    @DynamicPropertySource
    static void serverAddress(DynamicPropertyRegistry registry) {
        try {
            recorder = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        recorder.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                REQUESTS.add(new String[] {exchange.getRequestMethod(),
                        exchange.getRequestURI().toString(),
                        new String(in.readAllBytes(), StandardCharsets.UTF_8)});
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        recorder.start();
        registry.add("supermap.ip", () -> "http://127.0.0.1:" + recorder.getAddress().getPort());
    }

    @AfterClass
    public static void stopRecorder() {
        recorder.stop(0);
    }

    @Before
    public void clearRequests() {
        REQUESTS.clear();
    }

    private String[] onlyRequest() {
        assertEquals(1, REQUESTS.size());
        return REQUESTS.get(0);
    }

    private static JsonObject onlyFeature(String body) {
        JsonArray features = JsonParser.parseString(body).getAsJsonArray();
        assertEquals(1, features.size());
        return features.get(0).getAsJsonObject();
    }

    @Test
    public void addPointPostsOnePointFeatureWithItsFieldsToTheLayersDataset() {
        String point = "{\"xuhao\":4,\"x\":121.5,\"y\":31.25,"
                + "\"fieldDTOS\":[{\"name\":\"NAME\",\"value\":\"gate\"}]}";
        ResponseEntity<Result> reply =
                rest.postForEntity("/point/addPoint", json(point), Result.class);
        assertEquals(200, reply.getStatusCodeValue());

        String[] request = onlyRequest();
        assertEquals("POST", request[0]);
        assertEquals(DATASETS + "point/features.rjson?returnContent=true", request[1]);
        JsonObject feature = onlyFeature(request[2]);
        assertEquals("[\"NAME\"]", feature.get("fieldNames").toString());
        assertEquals("[\"gate\"]", feature.get("fieldValues").toString());
        JsonObject geometry = feature.getAsJsonObject("geometry");
        assertEquals("POINT", geometry.get("type").getAsString());
        assertEquals("[1]", geometry.get("parts").toString());
        JsonObject vertex = geometry.getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals(121.5, vertex.get("x").getAsDouble(), 0);
        assertEquals(31.25, vertex.get("y").getAsDouble(), 0);
    }

    @Test
    public void addLinePostsAllItsPointsAsOnePart() {
        String line = "{\"xuhao\":5,\"pointList\":[{\"x\":1.0,\"y\":2.0},{\"x\":3.0,\"y\":4.0},"
                + "{\"x\":5.0,\"y\":6.0}]}";
        rest.postForEntity("/line/addLine", json(line), Result.class);

        String[] request = onlyRequest();
        assertEquals("POST", request[0]);
        assertEquals(DATASETS + "line/features.rjson?returnContent=true", request[1]);
        JsonObject geometry = onlyFeature(request[2]).getAsJsonObject("geometry");
        assertEquals("LINE", geometry.get("type").getAsString());
        assertEquals("[3]", geometry.get("parts").toString());
        JsonArray points = geometry.getAsJsonArray("points");
        assertEquals(3, points.size());
        assertEquals(5.0, points.get(2).getAsJsonObject().get("x").getAsDouble(), 0);
        assertEquals(6.0, points.get(2).getAsJsonObject().get("y").getAsDouble(), 0);
    }

    @Test
    public void addRegionPostsItsRingAsOnePart() {
        String region = "{\"xuhao\":3,\"pointList\":[{\"x\":0.0,\"y\":0.0},{\"x\":4.0,\"y\":0.0},"
                + "{\"x\":4.0,\"y\":4.0},{\"x\":0.0,\"y\":0.0}]}";
        rest.postForEntity("/region/addRegion", json(region), Result.class);

        String[] request = onlyRequest();
        assertEquals("POST", request[0]);
        assertEquals(DATASETS + "town/features.rjson?returnContent=true", request[1]);
        JsonObject geometry = onlyFeature(request[2]).getAsJsonObject("geometry");
        assertEquals("REGION", geometry.get("type").getAsString());
        assertEquals("[4]", geometry.get("parts").toString());
    }

    @Test
    public void updateRegionPutsTheFeatureUnderItsId() {
        String region = "{\"xuhao\":1,\"id\":7,\"pointList\":[{\"x\":0.0,\"y\":0.0},"
                + "{\"x\":2.0,\"y\":0.0},{\"x\":0.0,\"y\":2.0},{\"x\":0.0,\"y\":0.0}]}";
        Result result = rest.postForObject("/region/updateRegion", json(region), Result.class);

        String[] request = onlyRequest();
        assertEquals("PUT", request[0]);
        assertEquals(DATASETS + "lq_district/features.rjson", request[1]);
        JsonObject geometry = onlyFeature(request[2]).getAsJsonObject("geometry");
        assertEquals(7, geometry.get("id").getAsInt());
        assertEquals("REGION", geometry.get("type").getAsString());
        // the listener's empty reply has no "succeed", so the update is not reported as done
        assertEquals(Result.FAIL, result.getCode());
    }

    @Test
    public void deleteLineThroughTheFeignPathPostsItsIdWithDeleteModeIds() {
        rest.postForEntity("/feign/line/deleteLine", json("{\"xuhao\":9,\"id\":12}"), Result.class);

        String[] request = onlyRequest();
        assertEquals("POST", request[0]);
        assertEquals(DATASETS + "road/features.rjson?_method=DELETE&deleteMode=IDS", request[1]);
        assertEquals("[12]", request[2]);
    }

    @Test
    public void locateEndpointsReturnTheAddressMatchUrlsOnTheServer() {
        String base = "http://127.0.0.1:" + recorder.getAddress().getPort()
                + "/iserver/services/addressmatch-Address/restjsr/v1/address/";
        assertEquals(base + "geocoding.json",
                rest.getForObject("/locate/getcoding", Result.class).getData());
        assertEquals(base + "geodecoding.json",
                rest.getForObject("/locate/getdecoding", Result.class).getData());
        assertTrue(REQUESTS.isEmpty());
    }

    @Test
    public void pointWithoutLayerNumberIsRefusedBeforeAnyRequest() {
        ResponseEntity<String> reply = rest.postForEntity("/point/addPoint",
                json("{\"x\":121.5,\"y\":31.25}"), String.class);
        assertEquals(400, reply.getStatusCodeValue());
        assertTrue(REQUESTS.isEmpty());
    }

    private static HttpEntity<String> json(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }
}
