package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.machinelearning.handler.MachineLearningServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence gate: the shipped web application with the shipped handlers.xml less
 * EnvironmentCheckHandler, as the handler tree runs once the gate has passed. BasicHandler starts
 * ServerImpl on the shipped config, and ServiceIndexHandler lists the services at /services.
 */
public class PastLicenceGateTest {

    @BeforeClass
    public static void start() throws Exception {
        // The shipped tree without environmentCheckHandler.
        WebAppStartTest.startWithout(WebAppStartTest.copy(), "environmentCheckHandler");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @Test
    public void servicesAreListed() throws Exception {
        String[] html = WebAppStartTest.started("/services");
        assertEquals(html[1], "200", html[0]);
        assertTrue(html[1], html[1].contains("<h1>services</h1>"));
        // The services of one component (listServiceByComponentName.ftl).
        String[] component = WebAppStartTest.get("/services/map-world");
        assertEquals(component[1], "200", component[0]);
        assertTrue(component[1], component[1].contains("<h1>services</h1>"));
    }

    /** A format suffix on /services asks for the list in that format, not for a component. */
    @Test
    public void servicesAreListedInTheSuffixFormat() throws Exception {
        // Waits for the start before the plain requests.
        WebAppStartTest.started("/services");
        String[] json = WebAppStartTest.get("/services.json");
        assertEquals(json[1], "200", json[0]);
        // /services/.json gives the same list as /services.json: the suffix is read as a format,
        // not as a component's name.
        assertEquals(WebAppStartTest.get("/services/.json")[1], json[1]);
        // The JSON list is an array.
        assertTrue(json[1], json[1].startsWith("["));
    }

    /** GET / is the root page (index.ftl) with the links to the services and the management. */
    @Test
    public void rootPageIsRendered() throws Exception {
        String[] html = WebAppStartTest.started("/");
        assertEquals(html[1], "200", html[0]);
        assertTrue(html[1], html[1].contains("/services\">services</a>"));
    }

    /**
     * The machine-learning handler of the shipped tree finds the machine-learning capability in the
     * server's meta info container and publishes its server; the refused licence keeps its service
     * closed.
     */
    @Test
    public void machineLearningServerIsPublishedWithItsServiceClosed() throws Exception {
        WebAppStartTest.started("/");
        // The handler publishes the server as a servlet context attribute under its class name.
        Object server = WebAppStartTest.servletContext().getAttribute(MachineLearningServer.class.getName());
        assertTrue(String.valueOf(server), server instanceof MachineLearningServer);
        // The refused licence leaves the server without a service.
        assertNull(((MachineLearningServer) server).getMachineLearningService());
    }
}
