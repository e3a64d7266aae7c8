package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.impl.MapImpl;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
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
 * Deployment between cluster members on loopback: the cluster's REST interface (ClusterServlet
 * over a Cluster, as ClusterServiceHandler starts them past its licence check) beside the master,
 * the shipped web application past the licence gate (security handler removed), in this JVM
 * (the cluster's monitor is one per JVM); the member, the shipped web
 * application in a JVM of its own (past the gate too), whose iserver-system.xml makes it
 * controllable by that cluster. The member reports itself with its control token, the master's
 * DataDeployImpl makes a MemberController for it, and a service added on the master is deployed
 * through the member's management REST and served there; a change of it reaches the member too.
 */
public class ClusterDeployTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server clusterJetty;
    private static Process member;
    private static int memberPort;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free loopback port; the real one is read from the
        // connector once the server has started, for the cluster address given to the member.
        clusterJetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler clusterContext = new ServletContextHandler();
        clusterContext.setContextPath("/iserver");
        ClusterServlet clusterServlet = new ClusterServlet();
        ServletHolder holder = new ServletHolder(clusterServlet);
        // Init order 1 makes Jetty initialise the servlet during start, before the interface
        // context is handed to it below.
        holder.setInitOrder(1);
        clusterContext.addServlet(holder, "/services/cluster/*");
        clusterJetty.setHandler(clusterContext);
        clusterJetty.start();
        clusterServlet.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(new Cluster())));
        String clusterRoot = "http://127.0.0.1:" + ((ServerConnector) clusterJetty.getConnectors()[0]).getLocalPort()
                + "/iserver/services/cluster";

        // The master runs in this JVM because the cluster's monitor is one per JVM; both handlers
        // are dropped so it starts past the licence gate.
        WebAppStartTest.startWithout(WebAppStartTest.copy(), "environmentCheckHandler", "securityHandler");

        File memberApp = WebAppStartTest.copy();
        // The socket only finds a free port and is closed at once, so the member process can bind
        // that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            memberPort = socket.getLocalPort();
        }
        // Pins the member's port and makes it controllable by the cluster started above, so it
        // reports itself to this master.
        WebAppStartTest.edit(new File(memberApp, "WEB-INF/iserver-system.xml"), "<host type=\"webapp\"", "<host type=\"webapp\" port=\"" + memberPort + "\"",
                "</server>", "<clustering><controllable><enabled>true</enabled><address>" + clusterRoot
                        + "</address></controllable></clustering></server>");
        // The member drops only the environment check; its security handler stays.
        WebAppStartTest.edit(new File(memberApp, "WEB-INF/handlers.xml"), "<value>environmentCheckHandler</value>", "");
        // The member runs on this JVM's java and class path; its output goes to member.out in the
        // temporary folder.
        member = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(), "-cp",
                System.getProperty("java.class.path"), Member.class.getName(), memberApp.getAbsolutePath(), String.valueOf(memberPort))
                .redirectErrorStream(true).redirectOutput(new File(home.getRoot(), "member.out")).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (member != null) {
            // Closing the member's stdin makes its read loop see end of stream, so it stops its
            // web application and exits; waitFor waits for that.
            member.getOutputStream().close();
            member.waitFor();
        }
        WebAppStartTest.stop();
        clusterJetty.stop();
    }

    /** The member: the web application of the directory named first on the port named second. */
    public static class Member {
        public static void main(String[] args) throws Exception {
            WebAppStartTest.start(new File(args[0]), Integer.parseInt(args[1]));
            WebAppStartTest.started("/");
            // read returns -1 only once the parent closes the pipe; any bytes sent are ignored.
            while (System.in.read() >= 0) {
                // runs until the test closes its end
            }
            WebAppStartTest.stop();
            // exit ends the JVM even if threads of the web application are still running.
            System.exit(0);
        }
    }

    @Test
    public void aServiceAddedOnTheMasterIsDeployedToTheMember() throws Exception {
        // The member runs in another JVM, so the current server here is the master started in
        // start().
        ServerImpl master = (ServerImpl) ServerContainer.getCurrent();
        // Polls every 500 ms for up to 60 s until the member has reported itself and the master
        // holds a controller for it.
        long end = System.currentTimeMillis() + 60000;
        while (master.getDeploy().getDeployInfos().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals("the member has no controller", 1, master.getDeploy().getDeployInfos().size());

        // Adding to the master's own configuration is what triggers the deployment to the member.
        ServerConfiguration configuration = (ServerConfiguration) WebAppStartTest.servletContext()
                .getAttribute("com.torrerio.server.ServerConfiguration");
        configuration.addComponentSetting(mapDeployed("rest"));
        // Deployment is asynchronous, so the member is polled until the service answers.
        String body = awaitOnMember("/iserver/services/map-deployed/rest/maps.json");
        assertTrue(body, body.contains("world"));

        // a change of the component reaches the member through PUT /manager/components/{name}
        configuration.updateComponentSetting("map-deployed", mapDeployed("rest,wms111"));
        // This WMS path exists only once the update has added wms111 to the component's
        // interfaces.
        body = awaitOnMember("/iserver/services/map-deployed/wms111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetCapabilities");
        assertTrue(body, body.contains("<Title>world</Title>"));
    }

    private static ComponentSetting mapDeployed(String interfaceNames) {
        ComponentSetting setting = new ComponentSetting();
        setting.name = "map-deployed";
        setting.type = MapImpl.class.getName();
        setting.providers = "zxy-world";
        setting.interfaceNames = interfaceNames;
        setting.config = new MapConfig();
        return setting;
    }

    /** The body of the member's answer to the path, once it answers 200 (a minute at most). */
    private static String awaitOnMember(String path) throws Exception {
        int code = 0;
        String body = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + memberPort + path).openConnection();
            code = connection.getResponseCode();
            // For 4xx and 5xx answers the error stream is read instead; it may be null, leaving
            // the body null.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            if (code == 200) {
                break;
            }
            Thread.sleep(1000);
        }
        // The last body is the message, so a failure shows the member's final answer.
        assertEquals(body, 200, code);
        return body;
    }
}
