/*
 * Configures embedded Jetty. An instance deploys one WAR at a context path on a port through start
 * and stop. The static helpers build the connectors, low-resource monitor and thread pool that
 * ConfigReceiver also uses. Every connector made by getConnectors shares the single static
 * HttpConfiguration, so the settings made in the static block apply to all of them.
 */
package com.torrerio.agent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.LowResourceMonitor;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

class JettyUtil {
    private Server server;
    private String webapp;
    private String contextPath;
    private int port;
    private static HttpConfiguration httpConfig = new HttpConfiguration();

    static {
        httpConfig.setSendServerVersion(true);
        httpConfig.setSendDateHeader(true);
    }

    public JettyUtil(String webapp, String contextPath, int port) {
        this.webapp = webapp;
        this.contextPath = contextPath;
        this.port = port;
    }

    /**
     * The web app is tried first, and DefaultHandler then handles whatever it leaves unhandled.
     */
    public void start() throws Exception {
        ThreadPool threadPool = JettyUtil.getThreadPool();
        server = new Server(threadPool);
        server.addBean(JettyUtil.getLowResourceMonitor(server));

        Connector[] connectors = JettyUtil.getConnectors(server, port);
        server.setConnectors(connectors);

        WebAppContext context = new WebAppContext();
        context.setContextPath(contextPath);
        context.setWar(webapp);

        Handler[] handlers = new Handler[] {context, new DefaultHandler()};

        HandlerCollection collection = new HandlerCollection();
        collection.setHandlers(handlers);
        server.setHandler(collection);
        // Jetty stops the server from a JVM shutdown hook and allows 1000 ms for a graceful stop.
        server.setStopAtShutdown(true);
        server.setStopTimeout(1000);
        server.setDumpAfterStart(false);
        server.setDumpBeforeStop(false);
        server.start();
    }

    /**
     * The server is destroyed and cleared even if stop throws, so a second call does nothing.
     */
    public void stop() throws Exception {
        if (server != null) {
            try {
                server.stop();
            } finally {
                server.destroy();
                server = null;
            }
        }
    }

    /**
     * Creates one connector per IPv4 address on every interface, loopback included, all on the
     * same port, instead of one wildcard connector. It returns an empty array when no address
     * matches. The connectors open only when the server starts.
     */
    public static Connector[] getConnectors(Server server, int port) throws SocketException {
        List<Connector> list = new ArrayList<Connector>();
        Enumeration<NetworkInterface> netInterfaces = null;
        netInterfaces = NetworkInterface.getNetworkInterfaces();
        while (netInterfaces.hasMoreElements()) {
            NetworkInterface ni = netInterfaces.nextElement();
            Enumeration<InetAddress> addrs = ni.getInetAddresses();
            // 获取每个网络接口的 IP
            while (addrs.hasMoreElements()) {
                String ip = addrs.nextElement().getHostAddress();
                // 过滤 ipv6
                if (ip != null && ip.replaceAll("\\d", "").length() == 3) {
                    ServerConnector sc = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
                    sc.setPort(port);
                    sc.setHost(ip);
                    // 5 * 60 * 1000 = 300000 ms, so a connection may stay idle for five minutes.
                    sc.setIdleTimeout(5 * 60 * 1000);
                    list.add(sc);
                }
            }
        }

        return list.toArray(new Connector[list.size()]);
    }

    public static LowResourceMonitor getLowResourceMonitor(Server server) {
        LowResourceMonitor lowResourcesMonitor = new LowResourceMonitor(server);
        // In low-resource mode, idle connections time out after 5000 ms. More than 20000
        // connections counts as low resources.
        lowResourcesMonitor.setLowResourcesIdleTimeout(5000);
        lowResourcesMonitor.setMaxConnections(20000);
        return lowResourcesMonitor;
    }

    public static ThreadPool getThreadPool() {
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setMaxThreads(200);
        threadPool.setMinThreads(10);
        threadPool.setDetailedDump(false);
        return threadPool;
    }
}
