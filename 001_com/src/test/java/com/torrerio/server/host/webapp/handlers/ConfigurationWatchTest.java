package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.RepositoryStatus;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.host.webapp.ApplicationFilter;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.EhcacheRepoSetting;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration of a running server, started by ApplicationFilter from a config directory
 * with the shipped system and services files (past the licence gate: the tree holds BasicHandler
 * and PathHandler): a global property set through the configuration API is written to
 * iserver-system.xml, and one changed in that file on disk reaches the running server; a
 * repository setting given to the server's repository manager is applied and written there.
 */
public class ConfigurationWatchTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Server jetty;
    private ServletContextHandler context;
    private File systemXml;

    @Before
    public void start() throws Exception {
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        for (String name : new String[] { "iserver-system.xml", "iserver-services.xml" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        Files.write(new File(configDir, "web.xml").toPath(), "<web-app/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(configDir, "handlers.xml").toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"defaultHandler\" class=\"com.torrerio.server.host.webapp.handlers.HandlerInfo\">"
                + "<property name=\"type\" value=\"com.torrerio.server.host.webapp.handlers.BasicHandler\"/>"
                + "<property name=\"priority\" value=\"0\"/>"
                + "<property name=\"childs\"><list><value>pathHandler</value></list></property></bean>"
                + "<bean id=\"pathHandler\" class=\"com.torrerio.server.host.webapp.handlers.HandlerInfo\">"
                + "<property name=\"type\" value=\"com.torrerio.server.host.webapp.handlers.PathHandler\"/>"
                + "<property name=\"priority\" value=\"100\"/></bean></beans>").getBytes(StandardCharsets.UTF_8));
        systemXml = new File(configDir, "iserver-system.xml");

        jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        jetty.setHandler(context);
        jetty.start();
    }

    @After
    public void stop() throws Exception {
        jetty.stop();
        // The server's stop deregisters the SQLite driver, as a web application does when it is
        // unloaded; the other tests of this JVM open SQLite files through DriverManager.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void configurationReachesFileAndFileReachesServer() throws Exception {
        ServerConfiguration configuration = (ServerConfiguration) context.getServletContext()
                .getAttribute("com.torrerio.server.ServerConfiguration");
        assertNotNull("the server did not start", configuration);

        configuration.setGlobalProperty("sample.key", "one");
        String written = new String(Files.readAllBytes(systemXml.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.matches("(?s).*<sample.key>\\s*one\\s*</sample.key>.*"));

        Files.write(systemXml.toPath(), written.replaceAll("<sample.key>\\s*one\\s*</sample.key>", "<sample.key>two</sample.key>")
                .getBytes(StandardCharsets.UTF_8));
        systemXml.setLastModified(System.currentTimeMillis() + 2000);
        long deadline = System.currentTimeMillis() + 15000;
        while (!"two".equals(configuration.getGlobalProperties().get("sample.key")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals("two", configuration.getGlobalProperties().get("sample.key"));
    }

    @Test
    public void repositorySettingIsAppliedAndWritten() throws Exception {
        RepositoryManager manager = (RepositoryManager) context.getServletContext()
                .getAttribute("com.torrerio.server.config.RepositoryManager");
        assertNotNull("the server made no repository manager", manager);
        // the shipped configuration names no repository: the default one is in use
        assertEquals(RepositoryStatus.OK, manager.status());
        EhcacheRepoSetting setting = (EhcacheRepoSetting) EhcacheRepoSetting.memoryStoreSetting();
        setting.name = "watchcache";
        manager.update(new RepositoryConfig().type(EhcacheRepoProvider.class.getName()).config(setting));
        assertEquals(RepositoryStatus.OK, manager.status());
        assertTrue(TempObjRepository.getInstance().isActivate());

        RepositoryConfig written = new XMLConfigImpl(systemXml.getParent()).getRepositoryConfig();
        assertEquals(EhcacheRepoProvider.class.getName(), written.type);
        assertEquals("watchcache", ((EhcacheRepoSetting) written.config).name);
    }
}
