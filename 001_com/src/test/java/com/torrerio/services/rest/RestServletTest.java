package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.InterfaceContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST interface of a published service, served by RestServlet in Jetty with the shipped
 * config/rest settings, over one plain component.
 */
public class RestServletTest {
    private static Server server;
    private static String root;

    /** A component with one method a REST client may call. */
    public static class Calculator {
        public int add(int a, int b) {
            return a + b;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        RestServlet servlet = new RestServlet();
        context.addServlet(new ServletHolder(servlet), "/services/calculator/rest/*");
        server.setHandler(context);
        server.start();
        final List<Object> components = new ArrayList<Object>();
        components.add(new Calculator());
        servlet.setInterfaceContext(new InterfaceContext() {
            @SuppressWarnings("unchecked")
            public <T> List<T> getComponents(Class<T> componentType) {
                return (List<T>) components;
            }

            public <T> T getConfig(Class<T> configType) {
                return null;
            }
        });
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        root = "http://127.0.0.1:" + port + "/iserver/services/calculator/rest";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String get(String url, String accept) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", accept);
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void resourceTreeIsListedInJsonAndHtml() throws Exception {
        JSONArray children = new JSONArray(get(root + "/", "application/json"));
        assertEquals(1, children.length());
        assertEquals("domainComponents", children.getJSONObject(0).getString("name"));
        assertTrue(children.getJSONObject(0).getString("path").endsWith("/rest/domainComponents"));

        JSONArray components = new JSONArray(get(root + "/domainComponents.json", "*/*"));
        assertEquals(Collections.singletonList("Calculator"),
                Collections.singletonList(components.getJSONObject(0).getString("name")));

        String html = get(root + "/domainComponents.html", "*/*");
        assertTrue(html, html.contains("<a href=\"" + root + "/domainComponents/Calculator.html\">Calculator</a>"));
    }
}
