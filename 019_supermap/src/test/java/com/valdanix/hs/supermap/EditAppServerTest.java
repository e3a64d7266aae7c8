package com.valdanix.hs.supermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdanix.hs.common.api.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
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
 * Starts the app on a free loopback port with its server address pointed at this project's
 * server: the server module's LoopbackDataServer (run as a process of its own, since the
 * server's libraries and the app's Spring cannot share a class path) serves the data service
 * data-luqiao on the PostGIS database luqiao_mysql of this machine, whose tables point, line and
 * town the server makes before it starts. Each edit is then looked up on the server.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class EditAppServerTest {

    /**
     * Shared by every test in the class. It is started once while the context is built and stopped
     * in stopServer.
     */
    private static Process server;

    private static String datasets;

    @Autowired
    private TestRestTemplate rest;

    /**
     * Runs before the Spring context starts, so the server is up and its port known before the
     * server address property is registered.
     */
    @DynamicPropertySource
    static void serverAddress(DynamicPropertyRegistry registry) {
        // Relative to this module's working directory. The sibling module must already be built
        // with its test classes and test-classpath.txt.
        String serverModule = "../001_com/target/";
        try {
            // Starts the server on the same Java as this test.
            List<String> command = new ArrayList<>(Arrays.asList(
                    Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
            // the server's store of POST results measures its entries by reflection (Ehcache),
            // which Java 17 allows only into opened packages
            for (String pkg : new String[] {"java.lang", "java.util", "java.lang.reflect", "java.text", "java.math",
                    "java.net", "java.util.concurrent", "java.util.concurrent.atomic", "java.util.concurrent.locks",
                    "java.io", "java.nio", "java.time", "java.nio.charset", "java.security"}) {
                command.add("--add-opens=java.base/" + pkg + "=ALL-UNNAMED");
            }
            // Passes on only the database settings given to this JVM. Unset ones are left out.
            for (String name : new String[] {"postgis.host", "postgis.port", "postgis.user", "postgis.password"}) {
                if (System.getProperty(name) != null) {
                    command.add("-D" + name + "=" + System.getProperty(name));
                }
            }
            // After the class name come the WEB-INF directory and the SQL run before serving.
            // Dropping and recreating the tables makes each run start with them empty.
            command.addAll(Arrays.asList("-cp", serverModule + "test-classes" + File.pathSeparator
                    + serverModule + "classes" + File.pathSeparator
                    + new String(Files.readAllBytes(Paths.get(serverModule + "test-classpath.txt")),
                            StandardCharsets.UTF_8).trim(),
                    "com.torrerio.services.rest.LoopbackDataServer",
                    "../001_com/src/main/webapp/WEB-INF",
                    "DROP TABLE IF EXISTS point, line, town",
                    "CREATE TABLE point (smid SERIAL PRIMARY KEY, name VARCHAR(40), geom geometry(Point, 4326))",
                    "CREATE TABLE line (smid SERIAL PRIMARY KEY, name VARCHAR(40), geom geometry(LineString, 4326))",
                    "CREATE TABLE town (smid SERIAL PRIMARY KEY, name VARCHAR(40), geom geometry(Polygon, 4326))"));
            // stderr goes to the log named in the startup assertion, and stdout is read below for
            // the port.
            server = new ProcessBuilder(command)
                    .redirectError(new File("target/loopback-data-server.log")).start();
            BufferedReader out = new BufferedReader(
                    new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Blocks until a line starting with port= or the end of output. A null line means the
            // server ended before serving.
            while ((line = out.readLine()) != null && !line.startsWith("port=")) {
                // what the server prints before it serves
            }
            assertTrue("the server did not start (target/loopback-data-server.log)", line != null);
            String address = "http://127.0.0.1:" + line.substring("port=".length());
            datasets = address + "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/";
            registry.add("supermap.ip", () -> address);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor blocks until the process exits, so the server has to end once its input is
        // closed.
        server.getOutputStream().close();
        server.waitFor();
    }

    /** The feature of a dataset on the server, or null when it has none under that id. */
    private static JsonObject feature(String dataset, Object id) throws IOException {
        // Example: feature point with id 7 asks for .../datasets/point/features/7.json.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                datasets + dataset + "/features/" + id + ".json").openConnection();
        // 404 means there is no such feature. Any other status but 200 fails the test.
        if (connection.getResponseCode() == 404) {
            return null;
        }
        assertEquals(200, connection.getResponseCode());
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Field names are lowercased before the lookup, so name must be lowercase. A name not present
     * gives index -1, and get then throws.
     */
    private static String field(JsonObject feature, String name) {
        List<String> names = new ArrayList<>();
        feature.getAsJsonArray("fieldNames").forEach(n -> names.add(n.getAsString().toLowerCase()));
        return feature.getAsJsonArray("fieldValues").get(names.indexOf(name)).getAsString();
    }

    private static HttpEntity<String> json(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }

    /**
     * Returns the new feature's id. Jackson maps a small JSON whole number in data to Integer,
     * which the second check needs.
     */
    private Object add(String path, String body) {
        Result result = rest.postForObject(path, json(body), Result.class);
        assertEquals(Result.SUCCESS, result.getCode());
        assertTrue("no id came back: " + result.getData(), result.getData() instanceof Integer);
        return result.getData();
    }

    @Test
    public void addedPointIsOnTheServerWithItsFieldsAndPlace() throws Exception {
        // These tests rely on layer number 4 reaching the point table, 5 reaching line and 3
        // reaching town.
        Object id = add("/point/addPoint", "{\"xuhao\":4,\"x\":121.5,\"y\":28.5,"
                + "\"fieldDTOS\":[{\"name\":\"name\",\"value\":\"gate\"}]}");
        JsonObject feature = feature("point", id);
        assertEquals("gate", field(feature, "name"));
        JsonObject point = feature.getAsJsonObject("geometry").getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals(121.5, point.get("x").getAsDouble(), 1e-9);
        assertEquals(28.5, point.get("y").getAsDouble(), 1e-9);
    }

    @Test
    public void addedLineIsOnTheServerWithAllItsPoints() throws Exception {
        Object id = add("/line/addLine", "{\"xuhao\":5,\"pointList\":[{\"x\":1.0,\"y\":2.0},"
                + "{\"x\":3.0,\"y\":4.0},{\"x\":5.0,\"y\":6.0}]}");
        JsonObject geometry = feature("line", id).getAsJsonObject("geometry");
        assertEquals("LINE", geometry.get("type").getAsString());
        assertEquals(3, geometry.getAsJsonArray("points").size());
        assertEquals(6.0, geometry.getAsJsonArray("points").get(2).getAsJsonObject().get("y").getAsDouble(), 1e-9);
    }

    @Test
    public void addedRegionIsOnTheServerAsARegion() throws Exception {
        Object id = add("/region/addRegion", "{\"xuhao\":3,\"pointList\":[{\"x\":0.0,\"y\":0.0},"
                + "{\"x\":4.0,\"y\":0.0},{\"x\":4.0,\"y\":4.0},{\"x\":0.0,\"y\":0.0}]}");
        assertEquals("REGION", feature("town", id).getAsJsonObject("geometry").get("type").getAsString());
    }

    @Test
    public void updatedPointHasItsNewFieldOnTheServer() throws Exception {
        Object id = add("/point/addPoint", "{\"xuhao\":4,\"x\":1.0,\"y\":1.0,"
                + "\"fieldDTOS\":[{\"name\":\"name\",\"value\":\"old\"}]}");
        // Only the new name is checked, not the moved coordinates. The message is shown when the
        // code is not SUCCESS.
        Result result = rest.postForObject("/point/updatePoint", json("{\"xuhao\":4,\"id\":" + id
                + ",\"x\":2.0,\"y\":3.0,\"fieldDTOS\":[{\"name\":\"name\",\"value\":\"new\"}]}"), Result.class);
        assertEquals(result.getMessage(), Result.SUCCESS, result.getCode());
        JsonObject feature = feature("point", id);
        assertEquals("new", field(feature, "name"));
    }

    @Test
    public void deletedLineIsGoneFromTheServer() throws Exception {
        Object id = add("/line/addLine", "{\"xuhao\":5,\"pointList\":[{\"x\":1.0,\"y\":1.0},{\"x\":2.0,\"y\":2.0}]}");
        // Deletion goes through the /feign prefix, unlike the add paths.
        Result result = rest.postForObject("/feign/line/deleteLine", json("{\"xuhao\":5,\"id\":" + id + "}"), Result.class);
        assertEquals(result.getMessage(), Result.SUCCESS, result.getCode());
        assertEquals(null, feature("line", id));
    }

    @Test
    public void locateEndpointsReturnTheAddressMatchUrlsOnTheServer() {
        String base = datasets.substring(0, datasets.indexOf("/iserver/"))
                + "/iserver/services/addressmatch-Address/restjsr/v1/address/";
        assertEquals(base + "geocoding.json", rest.getForObject("/locate/getcoding", Result.class).getData());
        assertEquals(base + "geodecoding.json", rest.getForObject("/locate/getdecoding", Result.class).getData());
    }

    @Test
    public void pointWithoutLayerNumberIsRefusedByValidation() {
        // Only the HTTP status is checked: a body without xuhao must be refused with 400.
        ResponseEntity<String> reply = rest.postForEntity("/point/addPoint", json("{\"x\":121.5,\"y\":28.5}"), String.class);
        assertEquals(400, reply.getStatusCodeValue());
    }
}
