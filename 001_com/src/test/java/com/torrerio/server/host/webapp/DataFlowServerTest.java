package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-flow server that the server (ServerImpl) makes at its start from the shipped
 * iserver-dataflow.xml of the web application's config directory, behind the application's security
 * (started past the licence gate), laid out as the war and run in a Jetty container JVM as README's
 * start runs it (the application takes the WebSocket classes from its own jars, as
 * WEB-INF/jetty-web.xml asks, not from the container): a service added through the management REST
 * starts the WebSocket server on loopback, a feature the administrator sends to the service's
 * broadcast socket with his token reaches a subscriber, and the service is written into the config
 * file.
 */
public class DataFlowServerTest {
    private static File webapp;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dataflow = new File(webapp, "WEB-INF/iserver-dataflow.xml");
        String config = new String(Files.readAllBytes(dataflow.toPath()), StandardCharsets.UTF_8);
        // A service stored as disabled.
        config = config.replace("<serviceSettings/>", "<serviceSettings><service><name>parked</name>"
                + "<interfaceNames><string>dataflow</string></interfaceNames><dataFlowServiceMetaData>"
                + "<capabilities>broadcast,subscribe</capabilities><url>{ip}:{port}</url></dataFlowServiceMetaData>"
                + "<enabled>false</enabled><subscribeFeatureQueueLength>-1</subscribeFeatureQueueLength></service>"
                + "</serviceSettings>");
        Files.write(dataflow.toPath(), config.replace("<port>8800</port>", "<port>" + port + "</port>")
                .getBytes(StandardCharsets.UTF_8));
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.packed(webapp));
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    /** A service stored as disabled is not served after the start, and can be deleted. */
    @Test
    public void storedDisabledServiceIsNotServedAndCanBeDeleted() throws Exception {
        WebSocketClient client = new WebSocketClient();
        try {
            client.start();
            Future<Session> subscriber = client.connect(new WebSocketAdapter(),
                    URI.create("ws://127.0.0.1:" + port + "/iserver/services/parked/dataflow/subscribe"));
            try {
                subscriber.get(10, TimeUnit.SECONDS);
                fail("a disabled service was served");
            } catch (ExecutionException expected) {
            }
        } finally {
            client.stop();
        }
        HttpURLConnection deleted = WebAppStartTest.open("DELETE", "/manager/services/parked.json", "",
                SecurityStorageJobs.session("admin", "Admin-123"));
        assertEquals(200, deleted.getResponseCode());
        String written = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iserver-dataflow.xml").toPath()),
                StandardCharsets.UTF_8);
        assertFalse(written, written.contains("<name>parked</name>"));
    }

    @Test
    public void broadcastFeaturesReachSubscribersOfAnAddedService() throws Exception {
        WebSocketClient client = new WebSocketClient();
        try {
            HttpURLConnection added = WebAppStartTest.open("POST", "/manager/dataflow/services.json",
                    "{\"serviceName\":\"traffic\"}", SecurityStorageJobs.session("admin", "Admin-123"));
            assertEquals(201, added.getResponseCode());
            assertTrue(IOUtils.toString(added.getInputStream(), StandardCharsets.UTF_8).contains("traffic/dataflow"));
            String[] token = WebAppStartTest.send("POST", "/services/security/tokens.json",
                    "{\"userName\":\"admin\",\"password\":\"Admin-123\",\"clientType\":\"NONE\",\"expiration\":60}");
            assertEquals(token[1], "200", token[0]);

            client.start();
            String base = "ws://127.0.0.1:" + port + "/iserver/services/traffic/dataflow/";
            final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
            client.connect(new WebSocketAdapter() {
                @Override
                public void onWebSocketText(String message) {
                    received.add(message);
                }
            }, URI.create(base + "subscribe")).get(10, TimeUnit.SECONDS);
            Session broadcast = client.connect(new WebSocketAdapter(), URI.create(base + "broadcast?token=" + token[1]))
                    .get(10, TimeUnit.SECONDS);
            broadcast.getRemote().sendString("{\"type\":\"Feature\",\"id\":\"car\",\"geometry\":{\"type\":\"Point\","
                    + "\"coordinates\":[116.4,39.9]},\"properties\":{\"speed\":\"30\"}}");

            String message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            JSONObject feature = JSON.parseObject(message);
            assertEquals("30", feature.getJSONObject("properties").getString("speed"));
            assertEquals(116.4, feature.getJSONObject("geometry").getJSONArray("coordinates").getDoubleValue(0), 1e-9);

            String written = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iserver-dataflow.xml").toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(written, written.contains("<name>traffic</name>"));
        } finally {
            client.stop();
        }
    }

    /** A subscriber whose interface segment carries an extension (".../dataflow.json/subscribe") is connected. */
    @Test
    public void subscribeUrlWithExtensionIsConnected() throws Exception {
        HttpURLConnection added = WebAppStartTest.open("POST", "/manager/dataflow/services.json",
                "{\"serviceName\":\"roads\"}", SecurityStorageJobs.session("admin", "Admin-123"));
        assertEquals(201, added.getResponseCode());
        WebSocketClient client = new WebSocketClient();
        try {
            client.start();
            Session subscriber = client.connect(new WebSocketAdapter(),
                    URI.create("ws://127.0.0.1:" + port + "/iserver/services/roads/dataflow.json/subscribe")).get(10, TimeUnit.SECONDS);
            assertTrue(subscriber.isOpen());
        } finally {
            client.stop();
        }
    }
}
