package com.torrerio.services.rest;

import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.providers.GeoPackageMapProvider;
import com.torrerio.services.providers.GeoPackageMapProviderSetting;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The server's REST data service on loopback for the client modules' tests (the Android library
 * and the edit app run it as a process of its own, since their class paths cannot hold the
 * server's). It is the shipped service configuration with the data service data-luqiao moved from
 * the read-only sample GeoPackage to the PostGIS data provider on this machine's database
 * luqiao_mysql (.ci/run makes it; the system properties postgis.host, postgis.port,
 * postgis.database, postgis.user and postgis.password point elsewhere), built by ServerImpl as
 * BasicHandler does once the licence gate has passed, in Jetty under /iserver on a free port of
 * 127.0.0.1. Arguments: the shipped config directory (WEB-INF), then SQL statements run on the
 * database before the start (the caller's tables). It prints "port=N" once it serves and stops
 * when its standard input ends.
 */
public class LoopbackDataServer {
    /**
     * Static so that main and Dispatcher share them. configDir must be set before server.start,
     * since the servlet's init reads it then.
     */
    private static ServerImpl gisServer;
    private static File configDir;

    /** Hands each request to the server's services container, as ServiceDispatcherHandler does. */
    public static class Dispatcher extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void init() throws ServletException {
            try {
                // the store of POST results, as BasicHandler.initRepository makes it for a
                // configuration without a repository setting
                TempObjRepository.createDefault();
                gisServer = new ServerImpl();
                gisServer.setConfig(new XMLConfigImpl(configDir.getAbsolutePath())).setServletConfig(getServletConfig())
                        .init();
                gisServer.start();
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            gisServer.getServicesContainer().service(new ServiceRequest(request), response);
        }
    }

    public static void main(String[] args) throws Exception {
        // Each default applies only when its system property is unset.
        String host = System.getProperty("postgis.host", "127.0.0.1");
        int port = Integer.getInteger("postgis.port", 5432);
        String database = System.getProperty("postgis.database", "luqiao_mysql");
        String user = System.getProperty("postgis.user", "gistest");
        String password = System.getProperty("postgis.password", "gistest");

        // The caller's statements run and the connection closes before the server starts, so the
        // provider finds the tables. args[0] is the config directory, so statements begin at index
        // 1.
        try (Connection connection = DriverManager.getConnection(
                "jdbc:postgresql://" + host + ":" + port + "/" + database, user, password);
                Statement statement = connection.createStatement()) {
            for (int i = 1; i < args.length; i++) {
                statement.execute(args[i]);
            }
        }

        File shipped = new File(args[0]);
        // A temporary copy, so the shipped files are never changed. It is deleted once input ends.
        configDir = Files.createTempDirectory("loopback-data-server").toFile();
        FileUtils.copyFile(new File(shipped, "iserver-system.xml"), new File(configDir, "iserver-system.xml"));
        String services = FileUtils.readFileToString(new File(shipped, "iserver-services.xml"), StandardCharsets.UTF_8);
        String provider = "<provider class=\"com.torrerio.services.providers.PostgisDataProvider\" enabled=\"true\" name=\"postgis-luqiao\">\n"
                + "            <config class=\"com.torrerio.services.providers.PostgisDataProviderSetting\">\n"
                + "                <dbType>postgis</dbType>\n"
                + "                <host>" + host + "</host>\n"
                + "                <port>" + port + "</port>\n"
                + "                <database>" + database + "</database>\n"
                + "                <user>" + user + "</user>\n"
                + "                <passwd>" + password + "</passwd>\n"
                + "            </config>\n"
                + "        </provider>";
        // (?s) lets the greedy .* span lines from the first <providers> to the last </providers>,
        // leaving only the PostGIS provider. quoteReplacement keeps a "$" or "\" in a property
        // value literal. Components that named gpkg-luqiao are then moved onto postgis-luqiao.
        services = services.replaceFirst("(?s)<providers>.*</providers>", "<providers>\n        "
                + java.util.regex.Matcher.quoteReplacement(provider) + "\n    </providers>")
                .replace("providers=\"gpkg-luqiao\"", "providers=\"postgis-luqiao\"");
        // the map service map-luqiao on the sample GeoPackage, as RestServletTest adds it
        services = services.replace("<components>", "<components>\n        <component name=\"map-luqiao\" class=\""
                + MapImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"gpkg-map-luqiao\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"gpkg-map-luqiao\" class=\"" + GeoPackageMapProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + GeoPackageMapProviderSetting.class.getName() + "\"><filePath>"
                        + new File(shipped, "data/luqiao_mysql.gpkg").getAbsolutePath() + "</filePath></config></provider>");
        // The GeoPackage provider is inserted ahead of the PostGIS one. Its absolute path makes
        // the file independent of the working directory.
        FileUtils.writeStringToFile(new File(configDir, "iserver-services.xml"), services, StandardCharsets.UTF_8);

        // it serves once its services' builds have ended (the server waits 2 s for each by default)
        System.setProperty("com.torrerio.server.waitBuildBeanTimeout", "60000");
        // The build timeout property is set before this start, because Dispatcher.init builds the
        // GIS server during it.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        ServletHolder holder = new ServletHolder(new Dispatcher());
        // Init order 0 makes Jetty run Dispatcher.init inside server.start, so "port=N" is printed
        // only after the GIS server has started.
        holder.setInitOrder(0);
        context.addServlet(holder, "/services/*");
        server.setHandler(context);
        server.start();
        // Port 0 was bound, so the real port is read back from the connector for the caller to
        // parse.
        System.out.println("port=" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
        // Flushed at once so a caller reading a pipe sees the line without waiting.
        System.out.flush();
        // read blocks and returns -1 only at end of input.
        while (System.in.read() >= 0) {
            // runs until the caller closes its end
        }
        server.stop();
        FileUtils.deleteQuietly(configDir);
        // The GIS server is never stopped. exit ends the process whatever threads it left running.
        System.exit(0);
    }
}
