package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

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
 * The iExpress edition (the product type iExpress, set before this test's JVM loads the server):
 * ApplicationFilter takes the iExpress handler tree (the bundled handlers_iexpress.xml, copied to
 * hanlders_iexpress.xml of the config directory, the name it looks for there), started past the
 * licence gate with the relay on. The relayed services of a remote server on loopback are fetched
 * (RelayServicesGetter), listed beside the local ones under /services (to the administrator: the
 * list is filtered by the security helper), and a request for one is forwarded to the remote server.
 */
public class IexpressEditionTest {
    static {
        System.setProperty("iserver.producttype", "iExpress");
    }

    private static Server remote;

    @BeforeClass
    public static void start() throws Exception {
        remote = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/remote");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                String path = request.getPathInfo();
                response.setContentType("application/json");
                if ("/services.json".equals(path)) {
                    response.getWriter().write("[{\"name\":\"map-harbour/rest\",\"componentType\":"
                            + "\"com.torrerio.services.components.impl.MapImpl\",\"interfaceType\":\"com.torrerio.services.rest.RestServlet\"}]");
                } else if ("/services/map-harbour/rest/maps.json".equals(path)) {
                    response.getWriter().write("[{\"name\":\"harbour\"}]");
                } else {
                    response.sendError(404);
                }
            }

            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().write(Collections.list(request.getHeaders("Content-Type")).toString());
            }
        }), "/*");
        remote.setHandler(context);
        remote.start();
        int port = ((ServerConnector) remote.getConnectors()[0]).getLocalPort();

        File webapp = WebAppStartTest.copy();
        try (InputStream in = IexpressEditionTest.class.getResourceAsStream("/com/torrerio/server/host/webapp/handlers_iexpress.xml")) {
            Files.write(new File(webapp, "WEB-INF/hanlders_iexpress.xml").toPath(), IOUtils.toByteArray(in));
        }
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>", "<relayService><enabled>true</enabled>"
                + "<remoteServices><com.torrerio.server.config.RemoteService><serviceURL>http://127.0.0.1:" + port
                + "/remote/services</serviceURL></com.torrerio.server.config.RemoteService></remoteServices></relayService></server>");
        WebAppStartTest.startPastLicenceGate(webapp, "hanlders_iexpress.xml");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        remote.stop();
    }

    @Test
    public void theRemoteServicesAreListedAndRelayed() throws Exception {
        String admin = ManagementRestTest.login("admin", "Admin-123");
        StringBuilder services = new StringBuilder();
        for (long end = System.currentTimeMillis() + 20000; !services.toString().contains("map-harbour") && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            services.setLength(0);
            assertEquals(services.toString(), 200, ManagementRestTest.send("GET", "/services.json", null, admin, services));
        }
        assertTrue(services.toString(), services.toString().contains("map-harbour/rest"));
        assertTrue(services.toString(), services.toString().contains("map-world/rest"));

        StringBuilder maps = new StringBuilder();
        assertEquals(maps.toString(), 200, ManagementRestTest.send("GET", "/services/map-harbour/rest/maps.json", null, admin, maps));
        assertEquals("[{\"name\":\"harbour\"}]", maps.toString());
    }

    /** A JSON POST is relayed with the client's content type only, not beside the form type. */
    @Test
    public void aJsonPostIsRelayedWithItsOwnContentType() throws Exception {
        String admin = ManagementRestTest.login("admin", "Admin-123");
        StringBuilder answer = new StringBuilder();
        for (long end = System.currentTimeMillis() + 20000; !answer.toString().contains("application/json") && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            answer.setLength(0);
            ManagementRestTest.send("POST", "/services/map-harbour/rest/maps.json", "{}", admin, answer);
        }
        assertEquals("[application/json]", answer.toString());
    }
}
