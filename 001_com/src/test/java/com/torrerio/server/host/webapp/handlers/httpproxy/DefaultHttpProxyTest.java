package com.torrerio.server.host.webapp.handlers.httpproxy;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The proxy of the processing and geoprocessing handlers: a request to the server is forwarded,
 * as those services do it, to a worker on loopback, and the worker's answer comes back.
 */
public class DefaultHttpProxyTest {
    private static Server worker;
    private static Server front;
    private static String frontRoot;

    private static int start(Server server, HttpServlet servlet) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(servlet), "/processing/*");
        server.setHandler(context);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @BeforeClass
    public static void startServers() throws Exception {
        worker = new Server(new InetSocketAddress("127.0.0.1", 0));
        final int workerPort = start(worker, new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String body = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
                resp.setStatus(201);
                resp.setHeader("X-Worker", "yes");
                resp.getOutputStream().write((req.getMethod() + " " + req.getRequestURI() + "?" + req.getQueryString()
                        + " " + body).getBytes(StandardCharsets.UTF_8));
            }
        });
        front = new Server(new InetSocketAddress("127.0.0.1", 0));
        int frontPort = start(front, new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) {
                MethodProcessor methodProcessor = new MethodProcessorBuilder().build(req.getMethod());
                methodProcessor.setUriRoute(new DefaultUriRoute("127.0.0.1", workerPort));
                DefaultHttpProxy proxy = new DefaultHttpProxy();
                proxy.setMethodProcessor(methodProcessor);
                if (!proxy.execute(req, resp)) {
                    resp.setStatus(502);
                }
            }
        });
        frontRoot = "http://127.0.0.1:" + frontPort + "/iserver/processing";
    }

    @AfterClass
    public static void stopServers() throws Exception {
        front.stop();
        worker.stop();
    }

    private static String send(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(201, connection.getResponseCode());
        assertEquals("yes", connection.getHeaderField("X-Worker"));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void requestsReachTheWorkerAndItsAnswerComesBack() throws Exception {
        assertEquals("GET /iserver/processing/jobs?a=1&b=x ", send("GET", frontRoot + "/jobs?a=1&b=x", null));
        assertEquals("POST /iserver/processing/jobs?null {\"x\":1}", send("POST", frontRoot + "/jobs", "{\"x\":1}"));
        assertEquals("DELETE /iserver/processing/jobs/3?null [3]", send("DELETE", frontRoot + "/jobs/3", "[3]"));
    }

    @Test
    public void postKeepsTheParametersOfItsQueryString() throws Exception {
        assertEquals("POST /iserver/processing/jobs?token=t1 {\"x\":1}",
                send("POST", frontRoot + "/jobs?token=t1", "{\"x\":1}"));
    }

    @Test
    public void aDeleteKeepsItsQueryParameters() throws Exception {
        assertEquals("DELETE /iserver/processing/jobs?ids=3,4 ", send("DELETE", frontRoot + "/jobs?ids=3,4", null));
    }
}
