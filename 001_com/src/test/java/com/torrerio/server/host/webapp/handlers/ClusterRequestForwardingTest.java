package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.services.cluster.client.DefaultClusterClient;
import com.torrerio.services.cluster.client.DefaultClusterClientFactory;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.providers.RestMapProvider;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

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
 * Request forwarding between cluster members on loopback: a master runs the cluster's REST
 * interface (as ClusterServiceHandler starts it past its licence check); two members that serve
 * data-remote/rest report it there (Reporter); the shipped server (gate and security removed), whose
 * iserver-system.xml names the cluster, has no such service and forwards the request to a member.
 */
public class ClusterRequestForwardingTest {
    private static Server master;
    private static Server member;
    private static Server otherMember;
    private static AtomicInteger answered = new AtomicInteger();
    private static AtomicInteger answeredByOther = new AtomicInteger();
    private static Reporter reporter = new Reporter();
    private static Timer reports = new Timer("member-reports", true);
    private static String clusterRoot;

    @BeforeClass
    public static void start() throws Exception {
        master = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler masterContext = new ServletContextHandler();
        masterContext.setContextPath("/iserver");
        ClusterServlet clusterServlet = new ClusterServlet();
        ServletHolder holder = new ServletHolder(clusterServlet);
        holder.setInitOrder(1);
        masterContext.addServlet(holder, "/services/cluster/*");
        master.setHandler(masterContext);
        master.start();
        clusterServlet.setInterfaceContext(new DefaultInterfaceContext(new InterfaceSetting(), Arrays.<Object>asList(new Cluster())));
        clusterRoot = "http://127.0.0.1:" + port(master) + "/iserver/services/cluster";

        member = startMember(clusterRoot, "member", answered);
        otherMember = startMember(clusterRoot, "other", answeredByOther);

        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<clustering><cluster><enabled>true</enabled><address>" + clusterRoot + "</address></cluster></clustering></server>");
        // without the licence gate, and without the security handler, which refuses an anonymous
        // request for a service this server has no authorisation record of (401)
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler", "securityHandler");
    }

    /** A member serving data-remote/rest that counts the requests it answers and reports itself every 2 s. */
    private static Server startMember(String clusterRoot, String id, final AtomicInteger count) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler memberContext = new ServletContextHandler();
        memberContext.setContextPath("/iserver");
        memberContext.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                count.incrementAndGet();
                response.setContentType("text/plain");
                response.getWriter().write("member " + request.getPathInfo() + " x=" + request.getParameter("x"));
            }
        }), "/services/*");
        server.setHandler(memberContext);
        server.start();
        ServiceInfo service = new ServiceInfo();
        service.name = id + "_data-remote^rest";
        service.type = "com.torrerio.services.components.impl.DataImpl";
        service.protocol = "REST";
        service.address = "http://127.0.0.1:" + port(server) + "/iserver/services/data-remote/rest";
        final Member report = new Member();
        report.id = id;
        report.uriRoot = "http://127.0.0.1:" + port(server) + "/iserver/services/";
        report.services = new ServiceInfo[] { service };
        reporter.setMonitorAddress(clusterRoot);
        // a member reports itself every 2 s, as the server's report tasker does
        reports.schedule(new TimerTask() {
            @Override
            public void run() {
                reporter.report(report);
            }
        }, 0, 2000);
        return server;
    }

    private static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        reports.cancel();
        reporter.destroy();
        WebAppStartTest.stop();
        member.stop();
        otherMember.stop();
        master.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aServiceOfAnotherMemberIsForwardedToIt() throws Exception {
        String body = forward();
        assertEquals("member /data-remote/rest/data.json x=1", body);
    }

    /** Both members serve the service: the requests go to either (ClusterRequestDispatcher draws one at random). */
    @Test
    public void requestsAreSpreadOverTheMembers() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while ((answered.get() == 0 || answeredByOther.get() == 0) && System.currentTimeMillis() < end) {
            forward();
        }
        assertTrue(answered.get() + " and " + answeredByOther.get(), answered.get() > 0 && answeredByOther.get() > 0);
    }

    /**
     * The cluster client, as DefaultClusterClientFactory makes it for a server of the cluster, resolves
     * a member's map service through the shipped ServiceTypeMapping.xml into a RestMapProvider on the
     * service's address, whose maps it reads: the shipped server reported as a member with its
     * map-world (type Map over Rest, as a server reports its MapImpl over RestServlet), under
     * localhost, which the client does not take for its own address.
     */
    @Test
    public void aMembersMapServiceIsReachedThroughTheClusterClient() throws Exception {
        ServiceInfo map = new ServiceInfo();
        map.name = Tool.getServerSign() + "_map-world^rest";
        map.type = "Map";
        map.protocol = "Rest";
        map.address = "http://localhost:" + WebAppStartTest.port() + "/iserver/services/map-world/rest";
        // its map names, as ReportingInfoKeeper reports them: the server's selector takes a report of
        // its own service by them (and answers it here); one without names the server forwards to itself
        map.additions = new String[] { "world" };
        final Member report = new Member();
        report.id = Tool.getServerSign();
        report.uriRoot = "http://localhost:" + WebAppStartTest.port() + "/iserver/services/";
        report.services = new ServiceInfo[] { map };
        reports.schedule(new TimerTask() {
            @Override
            public void run() {
                reporter.report(report);
            }
        }, 0, 2000);
        ClusterSetting setting = new ClusterSetting();
        setting.address = clusterRoot;
        DefaultClusterClient client = (DefaultClusterClient) new DefaultClusterClientFactory().newClusterClient(setting);
        try {
            List<MapProvider> providers = client.getProviders(MapProvider.class);
            long end = System.currentTimeMillis() + 30000;
            while (providers.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(500);
                providers = client.getProviders(MapProvider.class);
            }
            assertEquals(1, providers.size());
            assertTrue(providers.get(0).getClass().getName(), providers.get(0) instanceof RestMapProvider);
            // the provider asks the member's maps at its first use (at most 15 s) and again while it has none: a
            // member still starting may not answer in time
            List<String> names = providers.get(0).getNames();
            for (end = System.currentTimeMillis() + 60000; !names.contains("world") && System.currentTimeMillis() < end;) {
                Thread.sleep(500);
                names = providers.get(0).getNames();
            }
            assertTrue(names.toString(), names.contains("world"));
        } finally {
            client.dispose();
        }
    }

    /**
     * The services list of the server in the cluster (/services.json, ServiceIndexHandler over the cluster client
     * of handlers.xml's serverClusterHelper) holds the services the cluster's members report: those of the
     * members, and the server's own, which it reports as a member.
     */
    @Test
    public void theServicesListShowsTheClustersServices() throws Exception {
        String url = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services.json";
        String list = "";
        long end = System.currentTimeMillis() + 30000;
        while (!(list.contains("data-remote/rest") && list.contains("data-luqiao/rest")) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            try (InputStream in = new URL(url).openStream()) {
                list = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
        assertTrue(list, list.contains("\"name\":\"data-remote/rest\"") && list.contains("/iserver/services/data-remote/rest\""));
        assertTrue(list, list.contains("\"name\":\"data-luqiao/rest\""));
    }

    /** The member's answer to a request for data-remote/rest on this server (waits up to 30 s for a member's). */
    private static String forward() throws Exception {
        String url = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/data-remote/rest/data.json?x=1";
        String body = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == 200) {
                try (InputStream in = connection.getInputStream()) {
                    body = IOUtils.toString(in, StandardCharsets.UTF_8);
                }
                if (body.startsWith("member")) {
                    break;
                }
            }
            Thread.sleep(500);
        }
        return body;
    }
}
