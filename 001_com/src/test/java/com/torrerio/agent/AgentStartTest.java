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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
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
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cluster agent from its start: AgentLauncher -start -config f (home in the agenthome system
 * property) against a cluster on loopback (the cluster's Restlet servlet and its Jersey servlet
 * for status and agent/workers, routed as ClusterServiceHandler routes them once its licence check
 * has passed). The agent unpacks its worker web application, starts its config receiver, reports
 * itself to the cluster as an agent member and polls the cluster's status; while the cluster is
 * overloaded it starts a worker (StandaloneWorker: the worker web application in Jetty, JettyUtil,
 * in a JVM of its own); AgentLauncher -stop ends it and its worker.
 */
public class AgentStartTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server master;
    private static Cluster cluster = new Cluster();
    private static AtomicInteger statusPolls = new AtomicInteger();

    @BeforeClass
    public static void startCluster() throws Exception {
        // Port 0 takes a free port, read back from the connector in the test.
        master = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        final ClusterServlet restlet = new ClusterServlet();
        final ClusterJaxrsServletForJersey jersey = new ClusterJaxrsServletForJersey();
        final ServletHolder restletHolder = new ServletHolder(restlet);
        final ServletHolder jerseyHolder = new ServletHolder(jersey);
        context.getServletHandler().addServlet(restletHolder);
        context.getServletHandler().addServlet(jerseyHolder);
        // Routes as ClusterServiceHandler does: status and agent/workers to Jersey, the rest to
        // Restlet.
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException {
                // Removes everything from the first dot, e.g. "/status.json" becomes "/status", so
                // a format suffix does not change the route.
                String path = request.getPathInfo().replaceAll("\\..*$", "");
                if (path.endsWith("status")) {
                    // Counted so the test can see that the agent polled.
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
        // Both servlets share the one Cluster, so a member reported through either shows in
        // cluster.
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
        // Finds a free port for the agent's own port; the socket is closed before the agent binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            shutdownPort = socket.getLocalPort();
        }
        File agentHome = home.newFolder("agentHome");
        File properties = new File(home.getRoot(), "iserver-agent.properties");
        // maxWorkerCount=1 lets at most one worker start.
        Files.write(properties.toPath(), ("clusterURL=" + clusterUrl + "\nagentId=agent-1\nport=" + shutdownPort
                + "\nmaxWorkerCount=1\n").getBytes(StandardCharsets.UTF_8));
        // The launcher takes its home from this property.
        System.setProperty("agenthome", agentHome.getAbsolutePath());
        final String[] start = { "-start", "-config", properties.getAbsolutePath() };
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // start runs on a thread of its own so the test can poll meanwhile; any Throwable is kept
        // for the asserts.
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
        // Ends early when the agent thread has died.
        while (cluster.getMember("agent-1") == null && agent.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // Checked before the member, so a start failure shows its cause.
        assertEquals(null, failure.get());
        Member member = cluster.getMember("agent-1");
        assertNotNull("no report from the agent", member);
        assertTrue(member.isAgent);
        // The worker web application is unpacked under agentweb in the agent home.
        assertTrue(new File(agentHome, "agentweb/webapps/iserver/WEB-INF/iserver-system.xml").isFile());
        end = System.currentTimeMillis() + 10000;
        while (statusPolls.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("the agent did not poll the cluster's status", statusPolls.get() > 0);

        // a member with 1000 requests in progress: the cluster is overloaded and lets the agent
        // start a worker, the worker web application in Jetty in a JVM of its own
        Member busy = new Member();
        busy.id = "busy";
        busy.ip = "127.0.0.1";
        busy.port = 1;
        busy.uriRoot = "http://127.0.0.1:1/iserver";
        // 1000 requests in progress make the cluster count as overloaded.
        busy.currentCount = 1000;
        busy.averageTime = 10;
        int workerPort = 0;
        // Allows 90 seconds, since the worker starts in a JVM of its own.
        end = System.currentTimeMillis() + 90000;
        while (workerPort == 0 && System.currentTimeMillis() < end) {
            // Set again on every pass until a worker answers.
            cluster.setMember(busy);
            workerPort = answeringWorkerPort(new File(agentHome, "workers"));
            Thread.sleep(1000);
        }
        assertTrue("no worker answers", workerPort > 0);
        // the worker tells the agent its port once its web application has started; the agent takes the worker in
        // then, and only then polls the cluster's status again
        end = System.currentTimeMillis() + 60000;
        // Waits for one more status poll; no assert follows if none comes within 60 seconds.
        for (int polls = statusPolls.get(); statusPolls.get() == polls && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }

        // Stops through the same settings file the agent started with.
        AgentLauncher.main(new String[] { "-stop", "-config", properties.getAbsolutePath() });
        agent.join(30000);
        assertTrue("the agent did not stop", !agent.isAlive());
        assertEquals(null, failure.get());
        // 0 means no worker answers any more.
        assertEquals("the worker did not stop", 0, answeringWorkerPort(new File(agentHome, "workers")));
        // the worker writes its output to the working directory
        new File("worker.out").delete();
    }

    /**
     * The port of a worker of the directory whose web application has started (it answers, past
     * its startup page), else 0.
     */
    private static int answeringWorkerPort(File workers) throws Exception {
        // Null while the workers directory does not exist yet.
        File[] started = workers.listFiles();
        for (File worker : started == null ? new File[0] : started) {
            File system = new File(worker, "webapps/iserver/WEB-INF/iserver-system.xml");
            // The worker's port is read from the host element of its system XML.
            Matcher port = Pattern.compile("<host [^>]*port=\"(\\d+)\"").matcher(
                    system.isFile() ? new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8) : "");
            if (port.find()) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port.group(1) + "/iserver/").openConnection();
                    // Asks for the HTML page, which shows the startup status.
                    connection.setRequestProperty("Accept", "text/html");
                    // Error responses are read too, so their body also goes through the
                    // startup-page check.
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // A page still showing "Starting..." counts as not answering.
                    if (!IOUtils.toString(in, StandardCharsets.UTF_8).contains("<p id=\"status\">Starting...</p>")) {
                        return Integer.parseInt(port.group(1));
                    }
                } catch (IOException e) {
                    // not listening (yet)
                }
            }
        }
        return 0;
    }
}
