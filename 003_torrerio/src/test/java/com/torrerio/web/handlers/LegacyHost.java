package com.torrerio.web.handlers;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The two tiers on loopback in one JVM: an RMI registry on a free port below 10000 (higher ports
 * mean a cluster controller to ServiceFactory) where a test binds its remote services under
 * //port/name, as the service host does, and the war's web.xml in Jetty, its handlers pointed at
 * that registry.
 */
final class LegacyHost {

    static Registry registry;

    static int registryPort;

    static Server jetty;

    private LegacyHost() {
    }

    static synchronized void start() throws Exception {
        // Already started, so one Jetty and one registry serve every test class in the JVM.
        if (jetty != null) {
            return;
        }
        // Set before any export, so the stubs name loopback.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // Tries 9600 upward and fails past 9700, which keeps the port below 10000.
        for (int port = 9600; registry == null; port++) {
            try {
                registry = LocateRegistry.createRegistry(port);
                registryPort = port;
            } catch (ExportException portInUse) {
                if (port > 9700) {
                    throw portInUse;
                }
            }
        }
        // Port 0 lets the system pick a free port; get and redirect read it back from the
        // connector.
        jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the handlers use the test's classes, so the BaseHandler.port
        // set below is the one they read, and the fakes match their interfaces.
        context.setParentLoaderPriority(true);
        jetty.setHandler(context);
        jetty.start();
        // the handlers read the registry's address at init: init them, then point them at it
        for (ServletHolder holder : context.getServletHandler().getServlets()) {
            holder.getServlet();
        }
        // Static, so this reaches every handler at once.
        BaseHandler.port = registryPort;
    }

    /**
     * Exports a remote service whose every call is answered by the given handler and binds it.
     */
    static void bind(String name, Class<? extends Remote> type, InvocationHandler answers) throws Exception {
        Remote service = (Remote) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, answers);
        // Exported on an anonymous port (0); rebind replaces an earlier binding of the same name.
        registry.rebind("//" + registryPort + "/" + name, UnicastRemoteObject.exportObject(service, 0));
    }

    /**
     * GET /handler?query; the body.
     */
    static String get(String handler, String query) throws Exception {
        int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + handler + "?"
                + query).openConnection();
        // Error statuses carry their body on the error stream, which may be null; that gives an
        // empty string.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * GET /handler?query without following a redirect; where it sends the client.
     */
    static String redirect(String handler, String query) throws Exception {
        int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + handler + "?"
                + query).openConnection();
        // Without this the redirect would be followed and its Location header lost.
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
        return connection.getHeaderField("Location");
    }

    static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
