package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.handlers.EnvironmentCheckHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application started as the container starts it: a copy of src/main/webapp (web.xml,
 * the config directory WEB-INF) in Jetty on loopback, through StartingWrapperFilter and
 * ApplicationFilter. The licence is refused (no native licence API), so requests go to the setup
 * page (the setup step).
 */
public class WebAppStartTest {
    private static Server server;
    static String root;
    private static File webapp;
    /** The container JVM a packed copy runs in, and its port. */
    private static Process container;
    private static int containerPort;

    public static void start(File webappCopy) throws Exception {
        start(webappCopy, 0);
    }

    /**
     * The copy started on the given port of loopback (0: a free one); a packed copy in a container
     * JVM of its own, in this JVM's working directory.
     */
    public static void start(File webappCopy, int port) throws Exception {
        webapp = webappCopy;
        if (new File(webapp, "WEB-INF/lib").isDirectory()) {
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            }
            containerPort = port;
            container = container(webapp, port).redirectOutput(new File(webapp.getPath() + ".out")).start();
            root = "http://127.0.0.1:" + port + "/iserver";
            long end = System.currentTimeMillis() + 120000;
            while (true) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
        }
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/iserver");
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/iserver";
    }

    /**
     * The copy started past the licence gate: the administrator made through the setup page's
     * admin step behind the gate, then the application started again with handlers.xml less
     * EnvironmentCheckHandler.
     */
    public static void startPastLicenceGate(File webappCopy) throws Exception {
        startPastLicenceGate(webappCopy, "handlers.xml");
    }

    /**
     * The same, the gate taken out of the named handler tree of the config directory (the one the
     * edition reads).
     */
    public static void startPastLicenceGate(File webappCopy, String tree) throws Exception {
        startPastLicenceGate(webappCopy, tree, 0);
    }

    /** The same, on the given port of loopback (0: a free one). */
    public static void startPastLicenceGate(File webappCopy, String tree, int port) throws Exception {
        start(webappCopy, port);
        started("/_setup");
        String[] created = send("PUT", "/_setup", "{\"username\":\"admin\",\"password\":\"Admin-123\",\"password2\":\"Admin-123\"}");
        assertEquals(created[1], "204", created[0]);
        stop();
        // The refused first start left EnvironmentCheckHandler's JVM-wide mark, which would keep
        // BasicHandler from starting the server once the gate has passed.
        System.clearProperty(EnvironmentCheckHandler.IS_ENVCHECK_OK);
        DriverManager.registerDriver(new org.sqlite.JDBC());
        edit(new File(webappCopy, "WEB-INF/" + tree), "<value>environmentCheckHandler</value>", "");
        start(webappCopy, port);
        started("/");
    }

    /**
     * The copy started, once started, with the named handlers taken out of the tree of its
     * handlers.xml (environmentCheckHandler: past the licence gate).
     */
    public static void startWithout(File webappCopy, String... handlers) throws Exception {
        for (String handler : handlers) {
            edit(new File(webappCopy, "WEB-INF/handlers.xml"), "<value>" + handler + "</value>", "");
        }
        start(webappCopy);
        started("/");
    }

    /**
     * A copy of src/main/webapp in a new temporary directory, whose services read the sample data
     * where it lies (the shipped paths start at the repository root).
     */
    public static File copy() throws Exception {
        File copy = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), copy);
        edit(new File(copy, "WEB-INF/iserver-services.xml"), "001_com/src/main/webapp/WEB-INF/data/",
                new File("src/main/webapp/WEB-INF/data").getAbsolutePath() + "/");
        return copy;
    }

    /**
     * The copy laid out as the build packs the war: WEB-INF/classes the server's classes, WEB-INF/lib
     * the jars the war packs, WEB-INF/worker-lib the servlet API (links to them).
     */
    public static File packed(File webappCopy) throws Exception {
        File webInf = new File(webappCopy, "WEB-INF");
        Files.createSymbolicLink(new File(webInf, "classes").toPath(), new File("target/classes").getAbsoluteFile().toPath());
        for (String jar : classPath("war-classpath.txt")) {
            link(jar, new File(webInf, "lib"));
        }
        for (String jar : classPath("test-classpath.txt")) {
            if (jar.contains("javax.servlet-api")) {
                link(jar, new File(webInf, "worker-lib"));
            }
        }
        return webappCopy;
    }

    private static void link(String jar, File dir) throws Exception {
        dir.mkdirs();
        Files.createSymbolicLink(new File(dir, new File(jar).getName()).toPath(), new File(jar).toPath());
    }

    private static String[] classPath(String list) throws Exception {
        return new String(Files.readAllBytes(new File("target", list).toPath()), StandardCharsets.UTF_8).trim()
                .split(File.pathSeparator);
    }

    /**
     * A Jetty container JVM (Container, on Jetty's jars and the servlet API alone, with the JVM
     * options given) for the packed copy on the loopback port.
     */
    public static ProcessBuilder container(File packedCopy, int port, String... options) throws Exception {
        StringBuilder path = new StringBuilder(new File("target/test-classes").getAbsolutePath());
        for (String jar : classPath("test-classpath.txt")) {
            if (jar.contains("/org/eclipse/jetty/") || jar.contains("javax.servlet-api")) {
                path.append(File.pathSeparator).append(jar);
            }
        }
        List<String> command = new ArrayList<>(Arrays.asList(options));
        command.add(0, new File(System.getProperty("java.home"), "bin/java").getAbsolutePath());
        command.addAll(Arrays.asList("-cp", path.toString(), Container.class.getName(), packedCopy.getAbsolutePath(),
                String.valueOf(port)));
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    /**
     * A Jetty container: the web application of the directory named first on the loopback port named
     * second, until its input ends.
     */
    public static class Container {
        public static void main(String[] args) throws Exception {
            Server container = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])));
            container.setHandler(new WebAppContext(args[0], "/iserver"));
            container.start();
            while (System.in.read() >= 0) {
                // runs until the test closes its end
            }
            container.stop();
            System.exit(0);
        }
    }

    /** Replaces in a file each text given with the one that follows it. */
    public static void edit(File file, String... replacements) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The port the started copy listens on (loopback). */
    public static int port() {
        if (container != null) {
            return containerPort;
        }
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @BeforeClass
    public static void start() throws Exception {
        start(copy());
    }

    @AfterClass
    public static void stop() throws Exception {
        if (container != null) {
            container.getOutputStream().close();
            container.waitFor();
            container = null;
            return;
        }
        server.stop();
    }

    /** The servlet context of the started web application. */
    public static javax.servlet.ServletContext servletContext() {
        return ((WebAppContext) server.getHandler()).getServletContext();
    }

    /** Status and body of a GET that asks for HTML. */
    static String[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setRequestProperty("Accept", "text/html");
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return new String[] { String.valueOf(status), new String(out.toByteArray(), StandardCharsets.UTF_8) };
    }

    /** Status and body of a request with a JSON body. */
    static String[] send(String method, String path, String json) throws Exception {
        HttpURLConnection connection = open(method, path, json);
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        return new String[] { String.valueOf(status), text };
    }

    /** A request with a JSON body, sent. */
    static HttpURLConnection open(String method, String path, String json) throws Exception {
        return open(method, path, json, null);
    }

    /** A request with a JSON body in a session (its cookie, or null), sent. */
    static HttpURLConnection open(String method, String path, String json, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** Still the startup page, or the container's own error while the wrapped filter takes over. */
    private static boolean starting(String[] answer) {
        return answer[1].contains("<p id=\"status\">Starting...</p>") || answer[1].contains("<title>Error 500 Request failed.</title>");
    }

    /** The answer once the startup page has given way to the started server. */
    public static String[] started(String path) throws Exception {
        String[] answer = get(path);
        long end = System.currentTimeMillis() + 120000;
        while (starting(answer) && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            answer = get(path);
        }
        return answer;
    }

    /** GET / goes to the setup page while the licence is refused, and the page says so. */
    @Test
    public void rootIsAnsweredBySetupStep() throws Exception {
        String[] setup = started("/_setup");
        assertEquals(setup[1], "200", setup[0]);
        assertTrue(setup[1], setup[1].contains("id=\"licsetup\"") && setup[1].contains("No valid licence."));
        String[] rootAnswer = get("/");
        assertEquals(setup[0], rootAnswer[0]);
        assertEquals(setup[1], rootAnswer[1]);
        // the licence information it shows takes its labels from LicenseTool's bundle
        String json = get("/_setup.json")[1];
        assertTrue(json, json.contains("\"licenseModel\":\"No licence\""));
    }

    /**
     * The setup page's admin step: PUT /_setup with an account makes SecurityHandler's security
     * manager store the administrator (roles ADMIN and SYSTEM, password hashed) in the security
     * database of the config directory (shiro.ini).
     */
    @Test
    public void setupAdminStepCreatesAdministrator() throws Exception {
        started("/_setup");
        String[] created = send("PUT", "/_setup", "{\"username\":\"admin\",\"password\":\"Admin-123\",\"password2\":\"Admin-123\"}");
        assertEquals(created[1], "204", created[0]);
        String url = "jdbc:sqlite:" + new File(webapp, "WEB-INF/iserver-security.db").getAbsolutePath();
        try (Connection connection = DriverManager.getConnection(url);
                ResultSet users = connection.createStatement().executeQuery("select u.password, r.rolename from users u"
                        + " join user_roles ur on ur.userid = u.id join roles r on r.id = ur.roleid where u.username = 'admin'")) {
            Set<String> roles = new HashSet<>();
            while (users.next()) {
                assertTrue(users.getString(1), users.getString(1).length() > 0 && !users.getString(1).contains("Admin-123"));
                roles.add(users.getString(2));
            }
            assertEquals(new HashSet<>(Arrays.asList("ADMIN", "SYSTEM")), roles);
        }
    }

    /** The published services (ServerImpl's /services) stay behind the licence gate. */
    @Test
    public void servicesStayBehindTheGate() throws Exception {
        String[] setup = started("/_setup");
        String[] services = get("/services");
        assertEquals(setup[0], services[0]);
        assertEquals(setup[1], services[1]);
    }
}
