package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.EntityType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.proxy.ProxyServer;
import com.torrerio.iportal.web.proxy.ProxyServlet;
import com.torrerio.iportal.web.utils.CheckServiceOfflineTask;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.ApplicationFilter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;

import javax.servlet.DispatcherType;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registered services: a REST map service of this server, running behind the licence gate (and
 * without its security handler) on loopback, is analysed and registered in the portal database
 * (SQLite) as the portal's services resource registers it, found, checked and watched by the
 * offline check, and served through the portal's service proxy on a port of its own.
 */
public class ServiceRegisterTest {
    /**
     * One folder for the whole class: it holds the copied server configuration and the portal's
     * SQLite database that every test shares.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static Server jetty;
    private static ServletContextHandler context;
    private static String root;
    private static IportalDatabaseContextBuilder builder;

    @BeforeClass
    public static void start() throws Exception {
        // The folder is named WEB-INF because the context's resource base is the temporary root,
        // so the configuration sits where a deployed web application keeps it.
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        for (String name : new String[] { "iserver-system.xml", "web.xml", "iserver-log4j.properties" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        // The shipped services file names its data by a path relative to the project's parent
        // directory, but the tests run from the module directory, so that prefix is replaced with
        // the data folder's absolute path.
        String services = new String(Files.readAllBytes(new File(shipped, "iserver-services.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "iserver-services.xml").toPath(), services.replace("001_com/src/main/webapp/WEB-INF/data/",
                new File(shipped, "data").getAbsolutePath() + "/").getBytes(StandardCharsets.UTF_8));
        // Dropping these two names from the handler chain removes the licence check and the
        // security handler, so the map service answers plain loopback requests.
        String handlers = new String(Files.readAllBytes(new File(shipped, "handlers.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(configDir, "handlers.xml").toPath(), handlers.replace("<value>environmentCheckHandler</value>", "")
                .replace("<value>securityHandler</value>", "").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; the real one is read back from the connector
        // only after start.
        jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        context.setResourceBase(home.getRoot().getAbsolutePath());
        FilterHolder filter = new FilterHolder(ApplicationFilter.class);
        filter.setInitParameter("iServerConfig", configDir.getAbsolutePath());
        // The filter sees client requests only, not forwards or includes.
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        // The default servlet ends the chain for whatever the filter passes on.
        context.addServlet(DefaultServlet.class, "/");
        jetty.setHandler(context);
        jetty.start();
        root = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/iserver";

        // Both users must exist in the portal database: the owner's nickname is read from it
        // ("alice" is stored as "Alice", which the first test checks).
        builder = PortalDatabase.connect(home.getRoot());
        for (String name : new String[] { "alice", "bob" }) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name.substring(0, 1).toUpperCase() + name.substring(1);
            ((IportalUserDao) builder.getIportalDatabaseContext().getBeanFactory().getBean("iportalUserDao")).insertUser(user);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        PortalDatabase.disconnect(builder);
        jetty.stop();
        // Registers the SQLite driver again for test classes that open SQLite connections later in
        // the same JVM.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    private static ServiceInfoComponent services() {
        return (ServiceInfoComponent) builder.getIportalDatabaseContext().getBeanFactory().getBean("serviceInfoComponent");
    }

    /**
     * Fails the test unless the component accepts the new service.
     */
    private static ServiceInfo register(String title, String linkPage, User user) {
        ServiceInfo info = analyse(title, linkPage, user);
        assertTrue(services().addServiceInfo(info));
        return info;
    }

    /** What IportalServicesResource.registerService does with a service address before storing it. */
    private static ServiceInfo analyse(String title, String linkPage, User user) {
        ServiceInfo info = new ServiceInfo();
        info.linkPage = linkPage;
        info.resTitle = title;
        // SUPERMAP_REST only picks the REST analyser; it is replaced below by the concrete type
        // the analyser reads from the service, MAP for map-world.
        info.type = SourceType.SUPERMAP_REST;
        ServiceInfoAnalyzer analyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(info);
        assertTrue(analyzer.isLegal(info.linkPage));
        info.type = ((IPortalRestServiceInfoAnalyzer) analyzer).getRestSourceType();
        info.mapInfos = analyzer.parseMapInfos();
        info.userName = user.name;
        assertFalse(services().isRegistered(info.linkPage, info.userName));
        info.checkStatus = CheckStatus.UNCHECKED;
        // Starts from no permissions and adds the owner's default ones; callers may append more,
        // as the proxy test does for GUEST.
        info.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(null, user.name);
        info.createTime = System.currentTimeMillis();
        // A new registration is unchanged, so its update time equals its creation time.
        info.updateTime = info.createTime;
        return info;
    }

    @Test
    public void aMapServiceOfThisServerIsRegisteredFoundAndChecked() {
        User alice = new User();
        alice.name = "alice";
        alice.roles = new String[] { "PUBLISHER" };
        ServiceInfo registered = register("world", root + "/services/map-world/rest", alice);
        assertTrue(services().isRegistered(registered.linkPage, "alice"));

        ServiceInfo found = services().getServiceInfoById(registered.id);
        assertEquals(SourceType.MAP, found.type);
        assertEquals("alice", found.userName);
        assertEquals("Alice", found.nickname);
        assertFalse(found.mapInfos.isEmpty());
        // A map's address is the registered link followed by /maps/ and the map's title.
        assertEquals(root + "/services/map-world/rest/maps/" + found.mapInfos.get(0).mapTitle, found.mapInfos.get(0).mapUrl);
        assertEquals(CheckStatus.UNCHECKED, services().getCheckStatus(registered.id));

        ServiceSearchParameter search = new ServiceSearchParameter();
        // Only a fragment of the title "world" is given.
        search.keywords = new String[] { "wor" };
        search.currentUser = alice;
        Page<ServiceInfo> page = services().getServiceInfos(search);
        assertEquals(1, page.total);
        assertEquals(registered.id, page.content.get(0).id);
        User bob = new User();
        bob.name = "bob";
        search.currentUser = bob;
        // Bob neither owns the service nor holds a permission on it, so the same search finds
        // nothing for him.
        assertEquals(0, services().getServiceInfos(search).total);

        // only an administrator's or the owner's check changes the status
        CheckInfo passed = new CheckInfo();
        passed.checkStatus = CheckStatus.SUCCESSFUL;
        assertFalse(services().updateCheckStatusById(registered.id, passed, bob));
        assertEquals(CheckStatus.UNCHECKED, services().getCheckStatus(registered.id));
        User admin = new User();
        admin.name = "admin";
        admin.roles = new String[] { "ADMIN" };
        assertTrue(services().updateCheckStatusById(registered.id, passed, admin));
        assertEquals(CheckStatus.SUCCESSFUL, services().getCheckStatus(registered.id));
    }

    @Test
    public void theOfflineCheckMarksAServiceThatNoLongerAnswers() throws Exception {
        User alice = new User();
        alice.name = "alice";
        ServiceInfo online = register("online", root + "/services/map-world/rest?check=1", alice);
        // Starts as offline so the check has to clear the flag for a service that answers.
        services().updateOfflineById(online.id, true);
        ServiceInfo lost = register("lost", root + "/services/map-world/rest?check=2", alice);
        // the owner moves it to a port nothing listens on
        Server gone = new Server(new InetSocketAddress("127.0.0.1", 0));
        gone.start();
        lost.linkPage = "http://127.0.0.1:" + ((ServerConnector) gone.getConnectors()[0]).getLocalPort() + "/iserver/services/map-world/rest";
        gone.stop();
        // Only the owner's update is expected to succeed.
        assertTrue(services().updateServiceInfo(lost.id, lost, alice));

        // the portal learns its own services' address from its first request
        LocalServicesRegister.getInstance().setLocalDirectoryServicesURL(root + "/services");
        // Runs the check on this thread, so its results are visible as soon as it returns.
        new CheckServiceOfflineTask().run();
        assertFalse(services().isOffline(online.id));
        assertTrue(services().isOffline(lost.id));
    }

    @Test
    public void theServiceProxyServesAServiceSharedWithEverybodyOnItsOwnPort() throws Exception {
        User bob = new User();
        bob.name = "bob";
        int port;
        // Takes a free port and releases it at once so the proxy can bind it; the socket closes
        // before the proxy starts.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        // the portal's setting of the server configuration, as the portal edition holds it: the proxy on
        ServerConfiguration configuration = (ServerConfiguration) context.getServletContext()
                .getAttribute("com.torrerio.server.ServerConfiguration");
        IportalSetting setting = new IportalSetting();
        setting.serviceProxy = new IportalServiceProxy();
        setting.serviceProxy.enable = true;
        setting.serviceProxy.port = port;
        // The setting goes into the server configuration and then into the setting manager, which
        // is reset in the finally block so later tests do not see the proxy on.
        configuration.updateIportalSetting(setting);
        IportalSettingManager.getInstance().setServerConfigs(configuration);

        ServiceInfo world = analyse("proxied", root + "/services/map-world/rest", bob);
        // registered with the proxy on: the service gets an address under the proxy's root
        world.proxiedUrl = ServiceProxiedUrlUtils.getInstance(builder.getIportalDatabaseContext().getBeanFactory())
                .getAvailableProxiedUrl(world.linkPage);
        IportalAuthorizeEntity everybody = new IportalAuthorizeEntity();
        // READ for the GUEST user shares the service with everybody, so the request through the
        // proxy needs no login.
        everybody.setEntityType(EntityType.USER);
        everybody.setEntityName("GUEST");
        everybody.setPermissionType(PermissionType.READ);
        world.authorizeSetting.add(everybody);
        assertTrue(services().addServiceInfo(world));

        // The proxy servlet gets the web application's context and no init parameters.
        ServletConfig config = new ServletConfig() {
            public String getServletName() {
                return "proxy";
            }

            public ServletContext getServletContext() {
                return context.getServletContext();
            }

            public String getInitParameter(String name) {
                return null;
            }

            public Enumeration<String> getInitParameterNames() {
                return Collections.emptyEnumeration();
            }
        };
        ProxyServer proxy = new ProxyServer(new ProxyServlet(), config, port);
        proxy.start();
        try {
            // The path through the proxy is the service's own path on the server.
            HttpURLConnection maps = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/iserver/services/map-world/rest/maps.json").openConnection();
            assertEquals(200, maps.getResponseCode());
            try (InputStream in = maps.getInputStream()) {
                assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains(world.mapInfos.get(0).mapTitle));
            }
            // A service that was never registered is not served through the proxy.
            HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/iserver/services/unknown/rest").openConnection();
            assertEquals(404, unknown.getResponseCode());
        } finally {
            proxy.stop();
            IportalSettingManager.setInstance(null);
        }
    }
}
