package com.torrerio.services.cluster.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.rest.util.HttpUtil;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cluster's status and worker requests that an agent sends (GET status.json, POST and DELETE
 * agent/workers.json, through HttpUtil.getClientResponse as the agent sends them), served by the
 * cluster's Jersey servlet over a Cluster as ClusterServiceHandler starts it once its licence
 * check has passed.
 */
public class ClusterAgentResourceTest {
    private static Server server;
    private static String clusterRoot;
    /**
     * One client serves every request and is closed only after the server stops.
     */
    private static Client client = ClientBuilder.newClient();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port. The actual port is read from the connector
        // once the server has started.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        ClusterJaxrsServletForJersey servlet = new ClusterJaxrsServletForJersey();
        ServletHolder holder = new ServletHolder(servlet);
        // Init order 1 loads the servlet when the server starts, before the interface context is
        // set on it below.
        holder.setInitOrder(1);
        context.addServlet(holder, "/services/cluster/*");
        server.setHandler(context);
        server.start();
        // The Cluster is the only interface target, as ClusterServiceHandler hands it over once
        // its licence check has passed.
        servlet.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(new Cluster())));
        clusterRoot = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/iserver/services/cluster";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        client.close();
    }

    @Test
    public void theAgentReadsTheClusterStatusAndAsksToStartAndStopWorkers() throws Exception {
        Response status = HttpUtil.getClientResponse(client, "GET", new URI(clusterRoot + "/status.json"), null, null);
        String body = status.readEntity(String.class);
        // The body is the assertion message, so a non-200 answer shows what the servlet returned.
        assertEquals(body, 200, status.getStatus());
        assertTrue(body, body.contains("\"activeMemberCount\"") && body.contains("\"maxCount\""));

        // POST asks the cluster to start workers and DELETE asks it to stop them. Both answer with
        // a succeed field.
        Response start = HttpUtil.getClientResponse(client, "POST", new URI(clusterRoot + "/agent/workers.json"), null, null);
        body = start.readEntity(String.class);
        assertEquals(body, 200, start.getStatus());
        assertTrue(body, body.contains("\"succeed\""));

        Response stop = HttpUtil.getClientResponse(client, "DELETE", new URI(clusterRoot + "/agent/workers.json"), null, null);
        body = stop.readEntity(String.class);
        assertEquals(body, 200, stop.getStatus());
        assertTrue(body, body.contains("\"succeed\""));
    }
}
