package com.torrerio.services.precache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.ApplicationFilter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pre-cache service (/precache/**, PrecacheServiceHandler of the shipped handlers.xml) of the
 * shipped server, licence gate and security handler removed, with a UGC map provider on a
 * workspace file in its services config: the service lists that workspace from the config; a cutting task submitted for
 * it goes to the map provider that the engine would have opened, which without the native engine
 * is not published, so the task is refused and none is kept.
 */
public class PreCacheServiceTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Server server;

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        // The SQLite driver is registered again after the server stops, so later tests in this JVM
        // can still reach it through DriverManager.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aTaskForTheWorkspaceOfAUGCMapProviderGoesToTheEngineHost() throws Exception {
        // An empty file; only its path is used, as the workspace the provider names.
        File workspace = home.newFile("world.smwu");
        start(workspace);

        StringBuilder workspaces = new StringBuilder();
        assertEquals(200, send("GET", "/services/precache/workspaces.json", null, workspaces));
        String path = workspace.getAbsolutePath();
        // Backslashes of a Windows path come doubled in JSON, so the expected text is escaped the
        // same way.
        assertTrue(workspaces.toString(), workspaces.toString().contains(path.replace("\\", "\\\\")));

        String task = "{\"config\":{\"mapName\":\"World\",\"workspacePath\":\"" + path.replace("\\", "\\\\") + "\","
                + "\"cacheVersion\":\"VERSION_50\",\"tileType\":\"LOCAL\",\"scales\":[1.0E-6],"
                + "\"size\":{\"leftTop\":{\"x\":0,\"y\":0},\"rightBottom\":{\"x\":256,\"y\":256}},\"storeType\":\"Original\"}}";
        StringBuilder refused = new StringBuilder();
        // Refused with 400 because the provider for this workspace is not published without the
        // native engine.
        assertEquals(400, send("POST", "/services/precache/tasks.json", task, refused));
        assertTrue(refused.toString(), refused.toString().contains("Workspace is invalid"));

        StringBuilder tasks = new StringBuilder();
        assertEquals(200, send("GET", "/services/precache/tasks.json", null, tasks));
        // The refused task must not stay in the task list.
        assertEquals("[]", tasks.toString().trim());
    }

    private void start(File workspace) throws Exception {
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        // Only these three files are copied unchanged; the services config and handlers.xml are
        // rewritten below.
        for (String name : new String[] { "web.xml", "iserver-log4j.properties", "iserver-system.xml" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        String services = new String(Files.readAllBytes(new File(shipped, "iserver-services.xml").toPath()), StandardCharsets.UTF_8);
        // Relative data paths of the shipped config are made absolute, since the server here runs
        // from the temporary home.
        services = services.replace("001_com/src/main/webapp/WEB-INF/data/", new File(shipped, "data").getAbsolutePath() + "/");
        // The UGC provider is placed first among the shipped providers.
        services = services.replace("<providers>", "<providers>\n"
                + "<provider class=\"com.torrerio.services.providers.UGCMapProvider\" enabled=\"true\" name=\"ugc-world\">"
                + "<config class=\"com.torrerio.services.providers.UGCMapProviderSetting\">"
                + "<workspacePath>" + workspace.getAbsolutePath() + "</workspacePath>"
                + "<outputPath>" + home.newFolder("output").getAbsolutePath() + "</outputPath>"
                + "</config></provider>");
        Files.write(new File(configDir, "iserver-services.xml").toPath(), services.getBytes(StandardCharsets.UTF_8));
        String handlers = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/handlers.xml").toPath()), StandardCharsets.UTF_8);
        // Makes sure the shipped handler list still names the pre-cache handler; without it
        // /precache would not be served.
        assertTrue(handlers.contains("<value>precacheServiceHandler</value>"));
        // The licence gate and the security handler are taken out of the copied list.
        Files.write(new File(configDir, "handlers.xml").toPath(), handlers.replace("<value>environmentCheckHandler</value>", "")
                .replace("<value>securityHandler</value>", "").getBytes(StandardCharsets.UTF_8));

        // Port 0 binds any free port; send() reads the bound port back from the connector.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        // The filter loads the server from the rewritten config folder.
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
    }

    private int send(String method, String path, String body, StringBuilder answer) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/iserver" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // Answers of 400 and above are read from the error stream, which can be null when there is
        // no body.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                answer.append(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
        }
        return code;
    }
}
