package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.services.cluster.rest.ClusterServlet;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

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
 * interface (as ClusterServiceHandler starts it past its licence check); a member that serves
 * data-remote/rest reports it there (Reporter); the shipped server (gate and security removed), whose
 * iserver-system.xml names the cluster, has no such service and forwards the request to the member.
 */
public class ClusterRequestForwardingTest {
    private static Server master;
    private static Server member;
    private static Reporter reporter = new Reporter();
    private static Timer reports = new Timer("member-reports", true);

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
        String clusterRoot = "http://127.0.0.1:" + port(master) + "/iserver/services/cluster";

        member = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler memberContext = new ServletContextHandler();
        memberContext.setContextPath("/iserver");
        memberContext.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.setContentType("text/plain");
                response.getWriter().write("member " + request.getPathInfo() + " x=" + request.getParameter("x"));
            }
        }), "/services/*");
        member.setHandler(memberContext);
        member.start();
        ServiceInfo service = new ServiceInfo();
        service.name = "member_data-remote^rest";
        service.type = "com.torrerio.services.components.impl.DataImpl";
        service.protocol = "REST";
        service.address = "http://127.0.0.1:" + port(member) + "/iserver/services/data-remote/rest";
        Member report = new Member();
        report.id = "member";
        report.uriRoot = "http://127.0.0.1:" + port(member) + "/iserver/services/";
        report.services = new ServiceInfo[] { service };
        reporter.setMonitorAddress(clusterRoot);
        // a member reports itself every 2 s, as the server's report tasker does
        final Member reported = report;
        reports.schedule(new TimerTask() {
            @Override
            public void run() {
                reporter.report(reported);
            }
        }, 0, 2000);

        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<clustering><cluster><enabled>true</enabled><address>" + clusterRoot + "</address></cluster></clustering></server>");
        // without the licence gate, and without the security handler, which refuses an anonymous
        // request for a service this server has no authorisation record of (401)
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler", "securityHandler");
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
        master.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aServiceOfAnotherMemberIsForwardedToIt() throws Exception {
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
        assertEquals("member /data-remote/rest/data.json x=1", body);
    }
}
