/*
 * Runs an embedded Jetty server on a given port that hands every path to one ProxyServlet. The
 * constructor initialises the servlet with the ServletConfig. start builds the handlers and one
 * connector per local IPv4 address. stop destroys the servlet, then stops and destroys the server.
 * Because a destroyed Jetty server is not reused, each later start builds a new one, and start
 * logs failures instead of throwing them.
 */
package com.torrerio.iportal.web.proxy;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.LowResourceMonitor;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ProxyServer {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ProxyServer.class);
    
    private ProxyServlet proxyServlet;
    /**
     * A Jetty server that has never started reports itself as stopped, so the first start also
     * replaces this instance with one that uses the configured thread pool.
     */
    Server server = new Server();
    /**
     * This default is always overwritten, since the only constructor assigns the port it is given.
     */
    private int port = 8091;
    
    public ProxyServer(ProxyServlet servlet, ServletConfig config, int port) {
        proxyServlet = servlet;
        this.port = port;
        servlet.initProxyServlet(config);
    }
    
    public int getPort() {
        return port;
    }
    
    /**
     * 启动服务器
     */
    public void start() {
        // After stop() calls destroy(), the old server cannot start again, so a fresh one is
        // built.
        // 线程池的使用
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setMaxThreads(200); // 最大线程数量
        threadPool.setMinThreads(5);   // 最小线程数
        threadPool.setDetailedDump(false);
        if (server.isStopped()) {
            server = new Server(threadPool);
        }
        
        final ServletContextHandler context = new ServletContextHandler(null, "/", ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(proxyServlet), "/*");
        // HandlerCollection passes each request to both handlers in order; DefaultHandler acts
        // only on requests the servlet context left unhandled.
        HandlerCollection handlerList = new HandlerCollection();
        handlerList.setHandlers(new Handler[] {
                context, new DefaultHandler()
        });
        server.setHandler(handlerList);
        // Socket errors while listing interfaces, and any failure of server.start, are only
        // logged, so the caller gets no exception.
        try {
            Connector[] connectors = createConnectors(server, port);
            server.setConnectors(connectors);
            server.start();
        } catch (Exception e) {
            logger.warn("start jetty failed.", e);
        }
    }
    
    // 为每个本机 IPv4 地址创建一个监听指定端口的连接器
    private static Connector[] createConnectors(Server server, int port) throws SocketException {
        List<Connector> connectors = new ArrayList<Connector>();
        Enumeration<NetworkInterface> localNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (localNetworkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = localNetworkInterfaces.nextElement();
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress inetAddress = addresses.nextElement();
                String address = inetAddress.getHostAddress();
                if (address != null && address.replaceAll("\\d", "").length() == 3) {
                    // Two acceptor threads; -1 lets Jetty choose the selector count.
                    ServerConnector connector = new ServerConnector(server, 2, -1);
                    connector.setPort(port);
                    connector.setHost(address);
                    // Idle connections close after 300 seconds, or after 5 seconds once 20000
                    // connections put the server in low-resources mode.
                    connector.setIdleTimeout(300000);
                    connectors.add(connector);
                }
            }
        }
        // Because it is registered as a server bean, the monitor starts and stops with the server
        // and watches the connectors built here.
        LowResourceMonitor lowResourceMonitor = new LowResourceMonitor(server);
        lowResourceMonitor.setMaxConnections(20000);
        lowResourceMonitor.setLowResourcesIdleTimeout(5000);
        server.addBean(lowResourceMonitor);
        // If no IPv4 address is found, this array is empty and the server has no listening
        // connector.
        Connector[] destConnectors = new Connector[connectors.size()];
        return connectors.toArray(destConnectors);
    }
    
    /**
     * 关闭服务器
     */
    public void stop() {
        // Returning early on a stopped server keeps the servlet from being destroyed twice.
        if (server.isStopped()) {
            return;
        }
        if (null != proxyServlet) {
            proxyServlet.destroy();
        }
        try {
            server.stop();
        } catch (Exception e) {
            logger.warn("stop jetty failed.", e);
        } finally {
            // Because destroy sits in finally, the server is released even when stop throws.
            server.destroy();
        }
    }
}
