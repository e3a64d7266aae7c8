package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The protective filters of web.xml in front of the shipped application (behind the licence gate,
 * whose setup page answers what passes): HostHeaderAttackFilter with allowedHosts, XssFilter with
 * its XSRF Referer check on and a Referer white list.
 */
public class ProtectiveFiltersTest {
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        File webapp = WebAppStartTest.copy();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WebAppStartTest.edit(new File(webapp, "WEB-INF/web.xml"),
                "<filter-class>com.torrerio.server.host.webapp.filters.HostHeaderAttackFilter</filter-class>",
                "<filter-class>com.torrerio.server.host.webapp.filters.HostHeaderAttackFilter</filter-class>"
                        + "<init-param><param-name>allowedHosts</param-name><param-value>127.0.0.1:" + port + ",localhost:" + port
                        + "</param-value></init-param>",
                "<param-value>false</param-value>", "<param-value>true</param-value></init-param><init-param>"
                        + "<param-name>refererWhiteList</param-name><param-value>trusted.test;other.test</param-value>");
        WebAppStartTest.start(webapp, port);
        WebAppStartTest.started("/");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    /** The status line and body of GET /iserver/_setup sent with the given Host and Referer (or none). */
    private static String get(String host, String referer) throws Exception {
        return get("/iserver/_setup", host, referer);
    }

    private static String get(String path, String host, String referer) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: " + host + "\r\nAccept: text/html\r\n"
                    + (referer == null ? "" : "Referer: " + referer + "\r\n") + "Connection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (InputStream in = socket.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    public void aHostThatIsNotAllowedIsRefused() throws Exception {
        String refused = get("evil.test", null);
        assertTrue(refused, refused.startsWith("HTTP/1.1 403") && refused.contains("Host header of request is denied."));
        String allowed = get("127.0.0.1:" + port, null);
        assertTrue(allowed, allowed.startsWith("HTTP/1.1 200"));
    }

    @Test
    public void aRefererOutsideTheWhiteListIsRefused() throws Exception {
        String host = "localhost:" + port;
        assertTrue(get(host, "http://evil.test/page.html").startsWith("HTTP/1.1 403"));
        // a subdomain of a listed host, and the application's own pages, pass
        assertTrue(get(host, "https://maps.trusted.test/page.html").startsWith("HTTP/1.1 200"));
        assertTrue(get(host, "http://" + host + "/iserver/").startsWith("HTTP/1.1 200"));
        assertEquals(get(host, null).split("\r\n")[0], get(host, "http://other.test:8080/").split("\r\n")[0]);
    }

    @Test
    public void aParameterValueWithAPercentSignPasses() throws Exception {
        // 50%25 arrives as "50%", which the XSS filter must not decode a second time
        String answer = get("/iserver/_setup?rate=50%25", "localhost:" + port, null);
        assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
    }
}
