package com.torrerio.server.host.webapp.handlers.geoprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.machinelearning.services.components.impl.DefaultMachineLearningService;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The geoprocessing REST service (GeoprocessingApplication on the Jersey servlet that
 * DefaultGeoprocessingService makes) as DefaultGeoprocessingServer creates it for its worker
 * process, beside the machine-learning REST service (DefaultMachineLearningService, as
 * DefaultMachineLearningServer makes it past its licence check), which forwards to it. The worker
 * (a program of its own that is not part of this code) is played by a loopback HTTP server that
 * records the addresses asked and answers the process list.
 */
public class GeoprocessingRestTest {
    private static HttpServer worker;
    private static Server server;
    private static String root;
    /**
     * Copy-on-write because the worker's handler adds on the HttpServer's thread while the test
     * thread reads. Both tests share it, so they only look at entries they just caused: the last
     * one, or one that is contained.
     */
    private static final List<String> asked = new CopyOnWriteArrayList<>();

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * Hands each request to the machine-learning service, as MachineLearningHandler does, else to
     * the geoprocessing service, as GeoprocessingHandler does.
     */
    public static class Host extends HttpServlet {
        private static final long serialVersionUID = 1L;
        private DefaultGeoprocessingService service;
        private DefaultMachineLearningService machineLearning;

        @Override
        public void init() throws ServletException {
            // Runs at server start (init order 0). The worker is started before the server, so its
            // port is known here.
            service = new DefaultGeoprocessingService(getServletConfig(), worker.getAddress().getPort(), 10, 3000);
            machineLearning = new DefaultMachineLearningService(getServletConfig());
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The machine-learning service is asked first; geoprocessing gets only what it
            // declines. A request that neither takes gets a 404.
            if (!machineLearning.service(request, response) && !service.service(request, response)) {
                response.sendError(404);
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        worker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        worker.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // Every path gets the same body: one process keyed
            // "sps.VectorProcessFactory:vector:buffer". Its value is a JSON string holding
            // factoryTitle and title, not a nested object.
            byte[] body = new JSONObject().put("sps.VectorProcessFactory:vector:buffer",
                    new JSONObject().put("factoryTitle", "Vector").put("title", "buffer").toString()).toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        worker.start();
        // the server's home, as ApplicationFilter sets it (the machine-learning resource's output folder lies in it)
        Tool.setIserverHome(home.getRoot().getAbsolutePath());

        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        ServletHolder holder = new ServletHolder(new Host());
        // Makes Jetty call init during server.start(), before the first request arrives.
        holder.setInitOrder(0);
        context.addServlet(holder, "/*");
        server.setHandler(context);
        server.start();
        root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/iserver/services";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        worker.stop(0);
    }

    @Test
    public void processListIsAskedOfTheWorkerAndGroupedByFactory() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + "/geoprocessing/restjsr/gp/v2/list.json").openConnection();
        // The worker is told to switch to this language (resetresources/en) before the list is
        // asked, as asserted below.
        connection.setRequestProperty("Accept-Language", "en");
        assertEquals(200, connection.getResponseCode());
        JSONArray factories;
        try (InputStream in = connection.getInputStream()) {
            factories = new JSONArray(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        assertEquals(factories.toString(), 1, factories.length());
        JSONObject factory = factories.getJSONObject(0);
        assertEquals("sps.VectorProcessFactory", factory.getString("factoryName"));
        assertEquals("Vector", factory.getString("factoryTitle"));
        // The key's middle segment is dropped from the id:
        // "sps.VectorProcessFactory:vector:buffer" gives factoryName "sps.VectorProcessFactory"
        // and id "sps.VectorProcessFactory:buffer".
        assertEquals("sps.VectorProcessFactory:buffer", factory.getJSONArray("list").getJSONObject(0).getString("id"));

        // A language other than the worker's is set on the worker first, then the list is asked.
        assertTrue(asked.toString(), asked.contains("/iserver/services/geoprocessing/restjsr/gpmodeler/resetresources/en"));
        assertTrue(asked.toString(), asked.get(asked.size() - 1).startsWith("/iserver/services/geoprocessing/restjsr/gp/v2/list"));
    }

    /**
     * A model run posted to the machine-learning service goes to this server's geoprocessing REST
     * (gp/v2/{id}/execute, its parameters and Spark environments in the query), which hands it to
     * the worker; the first value of the worker's answer comes back. The service's page names the
     * process list it reads.
     */
    @Test
    public void aModelRunIsForwardedThroughTheGeoprocessingRestToTheWorker() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(root + "/machinelearning/restjsr").openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            String html = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(html, html.contains(root + "/geoprocessing/restjsr/gp/v2/list"));
        }

        HttpURLConnection run = (HttpURLConnection) new URL(root + "/machinelearning/restjsr/sps.MLFactory:forest").openConnection();
        run.setRequestMethod("POST");
        run.setDoOutput(true);
        try (OutputStream out = run.getOutputStream()) {
            // "trees" becomes the execute call's parameter. ML_spark_environments is taken out of
            // it and sent separately as environments, as the assertions below check.
            out.write("{\"trees\":10,\"ML_spark_environments\":[{\"spark.executor.memory\":\"1g\"}]}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, run.getResponseCode());
        try (InputStream in = run.getInputStream()) {
            String answer = IOUtils.toString(in, StandardCharsets.UTF_8);
            // The worker answers every path with the process list, so the first value of its
            // answer holds "buffer".
            assertTrue(answer, answer.contains("buffer"));
        }
        // The forwarded query is URL-encoded; it is decoded so the JSON parameters can be matched
        // as text.
        String execute = URLDecoder.decode(asked.get(asked.size() - 1), "UTF-8");
        assertTrue(execute, execute.startsWith("/iserver/services/geoprocessing/restjsr/gp/v2/sps.MLFactory:forest/execute?"));
        assertTrue(execute, execute.contains("parameter={\"trees\":10}"));
        assertTrue(execute, execute.contains("environments=[{\"spark.executor.memory\":\"1g\"}]"));
    }
}
