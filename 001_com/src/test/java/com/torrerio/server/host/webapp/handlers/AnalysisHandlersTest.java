package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingSetting;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The distributed analysis and geoprocessing handlers of the shipped tree (licence gate and
 * security handler taken out), each with its setting enabled in the config directory: the
 * analysis setting (processingServer of iserver-system.xml) and iserver-geoprocessing.xml. Their
 * worker programs are not part of this code; a loopback HTTP server plays the analysis worker and
 * records the paths asked.
 */
public class AnalysisHandlersTest {
    private static HttpServer worker;
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    /** The worker's answer. */
    private static final String WORKER_ANSWER = new JSONObject().put("jobs", 0).toString();

    @BeforeClass
    public static void start() throws Exception {
        worker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        worker.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = WORKER_ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        worker.start();
        int workerPort = worker.getAddress().getPort();

        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<processingServer><enabled>true</enabled><workerPort>" + workerPort
                        + "</workerPort></processingServer></server>");
        GeoprocessingSetting setting = GeoprocessingSetting.defaultSetting().workerPort(workerPort)
                .socketListenPort(Tool.getFreePort());
        String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(setting, new String[] { "setting" },
                new Class[] { GeoprocessingSetting.class }));
        Files.write(new File(webapp, "WEB-INF/iserver-geoprocessing.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler", "securityHandler");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        worker.stop(0);
    }

    private static String[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver" + path).openConnection();
        connection.setRequestProperty("Accept-Language", "zh-cn");
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        return new String[] { String.valueOf(status), text };
    }

    @Test
    public void analysisRequestIsForwardedToItsWorker() throws Exception {
        String[] answer = get("/services/distributedanalyst/rest/v1/jobs.json?x=1");
        assertEquals(answer[1], "200", answer[0]);
        assertEquals(WORKER_ANSWER, answer[1]);
        assertTrue(asked.toString(), asked.contains("/iserver/services/distributedanalyst/rest/v1/jobs.json?x=1"));
    }

    /**
     * The geoprocessing handler finds the capability in the server's meta info container and
     * publishes its server, which made its service and started the worker process: that program
     * is absent here, so the process ends at once and the server stops (no service served).
     */
    @Test
    public void geoprocessingServerIsPublished() throws Exception {
        Object server = WebAppStartTest.servletContext().getAttribute(GeoprocessingServer.class.getName());
        assertTrue(String.valueOf(server), server instanceof GeoprocessingServer);
        assertEquals("404", get("/services/geoprocessing/restjsr/gp/v2/list.json")[0]);
    }
}
