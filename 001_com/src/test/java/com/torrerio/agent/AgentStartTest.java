package com.torrerio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.rest.ClusterJaxrsServletForJersey;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.components.commontypes.Member;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cluster agent from its start: AgentLauncher -start -config f (home in the agenthome system
 * property) against a cluster on loopback (the cluster's Restlet servlet and its Jersey servlet
 * for status and agent/workers, routed as ClusterServiceHandler routes them once its licence check
 * has passed). The agent unpacks its worker web application, starts its config receiver, reports
 * itself to the cluster as an agent member and polls the cluster's status; AgentLauncher -stop
 * ends it.
 */
public class AgentStartTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server master;
    private static Cluster cluster = new Cluster();
    private static AtomicInteger statusPolls = new AtomicInteger();

    @BeforeClass
    public static void startCluster() throws Exception {
        master = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        final ClusterServlet restlet = new ClusterServlet();
        final ClusterJaxrsServletForJersey jersey = new ClusterJaxrsServletForJersey();
        final ServletHolder restletHolder = new ServletHolder(restlet);
        final ServletHolder jerseyHolder = new ServletHolder(jersey);
        context.getServletHandler().addServlet(restletHolder);
        context.getServletHandler().addServlet(jerseyHolder);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException {
                String path = request.getPathInfo().replaceAll("\\..*$", "");
                if (path.endsWith("status")) {
                    statusPolls.incrementAndGet();
                }
                if (path.endsWith("status") || path.endsWith("agent/workers")) {
                    jerseyHolder.getServlet().service(request, response);
                } else {
                    restletHolder.getServlet().service(request, response);
                }
            }
        }), "/services/cluster/*");
        master.setHandler(context);
        master.start();
        restlet.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(cluster)));
        jersey.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(cluster)));
    }

    @AfterClass
    public static void stopCluster() throws Exception {
        master.stop();
    }

    @Test
    public void theAgentStartsReportsItselfAsAnAgentAndStops() throws Exception {
        String clusterUrl = "http://127.0.0.1:" + ((ServerConnector) master.getConnectors()[0]).getLocalPort()
                + "/iserver/services/cluster";
        int shutdownPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            shutdownPort = socket.getLocalPort();
        }
        File agentHome = home.newFolder("agentHome");
        File properties = new File(home.getRoot(), "iserver-agent.properties");
        Files.write(properties.toPath(), ("clusterURL=" + clusterUrl + "\nagentId=agent-1\nport=" + shutdownPort
                + "\nmaxWorkerCount=1\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("agenthome", agentHome.getAbsolutePath());
        final String[] start = { "-start", "-config", properties.getAbsolutePath() };
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread agent = new Thread("agent") {
            @Override
            public void run() {
                try {
                    AgentLauncher.main(start);
                } catch (Throwable e) {
                    failure.set(e);
                }
            }
        };
        agent.start();

        long end = System.currentTimeMillis() + 30000;
        while (cluster.getMember("agent-1") == null && agent.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(null, failure.get());
        Member member = cluster.getMember("agent-1");
        assertNotNull("no report from the agent", member);
        assertTrue(member.isAgent);
        assertTrue(new File(agentHome, "agentweb/webapps/iserver/WEB-INF/iserver-system.xml").isFile());
        end = System.currentTimeMillis() + 10000;
        while (statusPolls.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("the agent did not poll the cluster's status", statusPolls.get() > 0);

        AgentLauncher.main(new String[] { "-stop", "-config", properties.getAbsolutePath() });
        agent.join(30000);
        assertTrue("the agent did not stop", !agent.isAlive());
        assertEquals(null, failure.get());
    }
}
