package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.host.webapp.handlers.ManagementRestTest;
import com.torrerio.services.monitor.MonitorMQSendTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The Elasticsearch data provider in the server started past the licence gate, against an Elasticsearch 6.8 node in a
 * process of its own (stubs/elasticsearch on the class path target/esnode and target/esnode-classpath.txt that the
 * build writes) on free loopback ports: an index of cities with a geo_shape field, filled through the node's HTTP,
 * published through the management REST as a provider and a data component, is answered by the data service's REST.
 */
public class ElasticsearchDataServerTest {
    private static final String DATA = "/services/data-es/rest/data";
    private Process node;

    @After
    public void stop() throws Exception {
        // The server is stopped before the node, so the provider does not outlive its cluster.
        WebAppStartTest.stop();
        if (node != null) {
            node.destroy();
            // Waits until the node process has exited, not just until it has been signalled.
            node.waitFor();
        }
    }

    @Test
    public void anIndexIsQueriedAndEditedThroughTheDataService() throws Exception {
        // The transport port is the address given to the provider; the HTTP port is used only by
        // this class's own requests to the node.
        int transport = MonitorMQSendTest.freePort();
        File home = Files.createTempDirectory("esnode").toFile();
        // Everything in target/esnode (the wildcard) plus the class path the build wrote into the
        // text file.
        String classPath = new File("target/esnode").getAbsolutePath() + File.separator + "*" + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/esnode-classpath.txt")), StandardCharsets.UTF_8).trim();
        int http = MonitorMQSendTest.freePort();
        String es = "http://127.0.0.1:" + http;
        // The node is started from its .java source file, which the java launcher compiles and
        // runs itself. The arguments are the transport port, the HTTP port, the node home and the
        // cluster name "gis", which the published provider's clusterName must match.
        node = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx512m", "-cp", classPath,
                new File("../stubs/elasticsearch/src/main/java/elasticsearch/ElasticsearchNode.java").getAbsolutePath(),
                String.valueOf(transport), String.valueOf(http), home.getPath(), "gis")
                .redirectErrorStream(true).redirectOutput(new File(home, "node.log")).start();
        // Polls every 500 ms for up to 120 s while the process lives. A refused connection throws
        // IOException and is retried, but an error status fails at once through es's assertion. If
        // the node dies, the loop ends and the next request fails.
        for (long end = System.currentTimeMillis() + 120000; node.isAlive(); Thread.sleep(500)) {
            try {
                es("GET", es, null);
                break;
            } catch (IOException e) {
                assertTrue("the node did not start: " + new File(home, "node.log"), System.currentTimeMillis() < end);
            }
        }
        // The mapping type "city" becomes the dataset name that the data service lists.
        es("PUT", es + "/cities", "{\"mappings\":{\"city\":{\"properties\":{\"name\":{\"type\":\"keyword\"},\"pop\":{\"type\":\"long\"},"
                + "\"shape\":{\"type\":\"geo_shape\"}}}}}");
        String[] names = {"alpha", "beta", "gamma"};
        for (int i = 0; i < names.length; i++) {
            // City i is a 2-by-2 square with its corner at 10(i + 1): alpha at 10–12, beta at
            // 20–22, gamma at 30–32, with pop 100, 500 and 900. refresh=true makes each document
            // searchable at once.
            int corner = 10 * (i + 1);
            es("PUT", es + "/cities/city/" + (i + 1) + "?refresh=true", "{\"name\":\"" + names[i] + "\",\"pop\":" + (100 + 400 * i)
                    + ",\"shape\":{\"type\":\"Polygon\",\"coordinates\":[[[" + corner + "," + corner + "],[" + (corner + 2) + "," + corner
                    + "],[" + (corner + 2) + "," + (corner + 2) + "],[" + corner + "," + (corner + 2) + "],[" + corner + "," + corner + "]]]}}");
        }

        // the management requests that publish a service answer once its build has ended (by default the server
        // waits 2 s for it, and a slower build goes on after the answer: a failed one then leaves its service starting)
        System.setProperty("com.torrerio.server.waitBuildBeanTimeout", "60000");
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        String admin = ManagementRestTest.login("admin", "Admin-123");
        publish(admin, "es-cities", "data-es", transport);
        assertTrue(get(DATA + "/datasources/cities/datasets.json").contains("\"datasetNames\":[\"city\"]"));
        assertTrue(get(DATA + "/datasources/cities/datasets/city/features.json").contains("\"featureCount\":3"));
        assertEquals(Arrays.asList("beta", "gamma"), query("\"getFeatureMode\":\"SQL\",\"queryParameter\":{\"attributeFilter\":\"pop > 300\"}"));
        String bounds = "\"getFeatureMode\":\"BOUNDS\",\"bounds\":{\"leftBottom\":{\"x\":9,\"y\":9},\"rightTop\":{\"x\":23,\"y\":23}}";
        assertEquals(Arrays.asList("alpha", "beta"), query(bounds));

        // an added region is written with its geometry: the bounds query finds it; a delete by its id takes it away
        StringBuilder added = new StringBuilder();
        // The added square at 15–16 lies inside the 9–23 bounds. parts [5] is one ring of five
        // points, closed on its first point. The answer goes into the assertion message.
        assertEquals(added.toString(), 201, ManagementRestTest.send("POST", DATA + "/datasources/cities/datasets/city/features.json",
                "[{\"fieldNames\":[\"name\",\"pop\"],\"fieldValues\":[\"delta\",\"700\"],\"geometry\":{\"type\":\"REGION\",\"parts\":[5],"
                        + "\"points\":[{\"x\":15,\"y\":15},{\"x\":16,\"y\":15},{\"x\":16,\"y\":16},{\"x\":15,\"y\":16},{\"x\":15,\"y\":15}]}}]",
                null, added));
        String result = new JSONObject(added.toString()).getString("newResourceLocation");
        // newResourceLocation is a full URL, so only the part from DATA on is requested. The new
        // feature's id is the last segment of its URI.
        String uri = new JSONObject(get(result.substring(result.indexOf(DATA)))).getJSONArray("featureUriList").getString(0);
        // The written document only becomes searchable after a refresh.
        es("POST", es + "/cities/_refresh", null);
        assertEquals(Arrays.asList("alpha", "beta", "delta"), query(bounds));
        assertEquals(200, ManagementRestTest.send("DELETE", DATA + "/datasources/cities/datasets/city/features.json?ids="
                + URLEncoder.encode("[\"" + uri.substring(uri.lastIndexOf('/') + 1) + "\"]", "UTF-8"), null, null));
        es("POST", es + "/cities/_refresh", null);
        assertEquals(Arrays.asList("alpha", "beta"), query(bounds));
        // an id that is not in the index: nothing is deleted, which the data service answers with 400
        assertEquals(400, ManagementRestTest.send("DELETE", DATA + "/datasources/cities/datasets/city/features.json?ids="
                + URLEncoder.encode("[\"nosuchid\"]", "UTF-8"), null, null));

        // a cluster address where no node listens: the provider is not made, so its service is not published
        publish(admin, "es-wrong", "data-wrong", MonitorMQSendTest.freePort());
        StringBuilder instances = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/instances.json", null, admin, instances));
        JSONArray list = new JSONArray(instances.toString());
        String status = null;
        for (int i = 0; i < list.length(); i++) {
            // Instances are named component/interface.
            if (list.getJSONObject(i).getString("name").equals("data-wrong/rest")) {
                status = list.getJSONObject(i).getString("status");
            }
        }
        assertEquals(instances.toString(), "FAILED", status);
        assertFalse(get("/services.json").contains("data-wrong"));
    }

    private static void publish(String admin, String provider, String component, int transport) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 201, ManagementRestTest.send("POST", "/manager/providers.json", "{\"name\":\"" + provider
                + "\",\"type\":\"" + ElasticsearchDataProvider.class.getName() + "\",\"enabled\":true,\"config\":{\"connInfo\":"
                + "{\"serverAdresses\":[\"127.0.0.1:" + transport + "\"],\"clusterName\":\"gis\",\"indexName\":\"cities\"}}}", admin, answer));
        assertEquals(answer.toString(), 201, ManagementRestTest.send("POST", "/manager/components.json", "{\"name\":\"" + component
                + "\",\"type\":\"com.torrerio.services.components.impl.DataImpl\",\"enabled\":true,\"providers\":\"" + provider
                + "\",\"interfaceNames\":\"rest\",\"config\":{\"editable\":true}}", admin, answer));
    }

    private static String get(String path) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 200, ManagementRestTest.send("GET", path, null, null, answer));
        return answer.toString();
    }

    /** The sorted names of the features that a query of the data service's featureResults answers. */
    private static List<String> query(String parameters) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 201, ManagementRestTest.send("POST", DATA + "/featureResults.json?returnContent=true",
                "{\"datasetNames\":[\"cities:city\"]," + parameters + "}", null, answer));
        JSONArray features = new JSONObject(answer.toString()).getJSONArray("features");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            // name is read by its position among fieldNames.
            names.add(feature.getJSONArray("fieldValues").getString(feature.getJSONArray("fieldNames").toList().indexOf("name")));
            assertEquals("REGION", feature.getJSONObject("geometry").getString("type"));
        }
        Collections.sort(names);
        return names;
    }

    /** A request to the node's HTTP; an error answer fails. */
    private static String es(String method, String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 300 or above fails. A refused connection throws IOException here instead,
        // which the start loop relies on.
        assertTrue(method + " " + url, connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
