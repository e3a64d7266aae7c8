package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.server.worker.Bootstrap;
import com.torrerio.server.worker.WorkerLauncher;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Multi-worker mode: the shipped server (licence gate and security handler removed, the shipped
 * services file as it is) laid out as the war, with <multiworkers> enabled for one worker, in a Jetty
 * container JVM that runs in the repository root, where README's start runs and the shipped data
 * paths start. BasicHandler builds the master from masterbeans.xml, which starts a worker JVM
 * (WorkerLauncher start with workerbeans.xml) that reports over RMI on loopback; the master pushes
 * the configured services to it, and a request for a service to the master is answered by the worker.
 */
public class MultiWorkerTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static int workerPort;
    private static int masterPort;
    private static int rmiPort;
    private static Process master;

    @BeforeClass
    public static void start() throws Exception {
        // Free ports are found by binding port 0; the socket is closed before returning so the
        // servers can bind the port.
        workerPort = freePort();
        masterPort = freePort();
        // the master's RMI registry on a free port (not the shipped 8898, which builds running side by
        // side share), through the bean files BasicHandler reads from these system properties
        rmiPort = freePort();
        File webapp = home.newFolder("webapp");
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        // The multiworkers block is added just before </server>. With workerPortStart equal to
        // workerPortEnd, the single worker lands on the known workerPort.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<multiworkers><enabled>true</enabled><workerCount>1</workerCount><workerPortStart>" + workerPort
                        + "</workerPortStart><workerPortEnd>" + workerPort + "</workerPortEnd><workerBaseDir>"
                        + home.newFolder("workers").getAbsolutePath() + "</workerBaseDir></multiworkers></server>");
        // Both handler entries are replaced with nothing, which takes the licence gate and
        // security handler out of the handler tree.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/handlers.xml"), "<value>environmentCheckHandler</value>", "",
                "<value>securityHandler</value>", "");
        // Runs in the parent of the module, the repository root, so the shipped relative data
        // paths resolve. The bean locations are copies carrying this run's RMI port.
        master = WebAppStartTest.container(WebAppStartTest.packed(webapp), masterPort,
                "-Dcom.torrerio.server.masterbeans=" + withRmiPort("masterbeans.xml", rmiPort),
                "-Dworkerparams=" + withRmiPort("masterbeans_workerparams.xml", rmiPort))
                .directory(new File("..").getCanonicalFile()).redirectOutput(new File(home.getRoot(), "master.out")).start();
    }

    /**
     * The java of the running JVM, so child processes use the same Java as the test.
     */
    private static String java() {
        return new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A copy of the shipped master bean file with the RMI port replaced, as a location for Spring. */
    private static String withRmiPort(String name, int rmiPort) throws Exception {
        String beans;
        try (InputStream in = MultiWorkerTest.class.getResourceAsStream(name)) {
            beans = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        File copy = new File(home.getRoot(), name);
        // Only the quoted "8898" is replaced, and every such occurrence is.
        Files.write(copy.toPath(), beans.replace("\"8898\"", "\"" + rmiPort + "\"").getBytes(StandardCharsets.UTF_8));
        // The "file:" prefix makes it a Spring resource location rather than a classpath one.
        return "file:" + copy.getAbsolutePath();
    }

    @AfterClass
    public static void stop() throws Exception {
        master.getOutputStream().close();
        master.waitFor();
    }

    /** The body of the answer to the URL once it is 200 and holds the text (two minutes at most). */
    private static String await(String url, String text) throws Exception {
        int code = 0;
        String body = null;
        // Deadline of 120000 ms, two minutes, polled every 500 ms.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                code = connection.getResponseCode();
                // Codes of 400 and above carry their body on the error stream, which may be null.
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    body = in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
                }
                if (code == 200 && body.contains(text)) {
                    break;
                }
            } catch (java.net.ConnectException e) {
                // the master or the worker JVM not listening yet
            }
            Thread.sleep(500);
        }
        // On timeout, the last code and body go into the failure message.
        assertEquals(code + " " + body, 200, code);
        return body;
    }

    /** The map service of the shipped tile folder (a path from the repository root) answers on the master and the worker. */
    @Test
    public void aServiceRequestToTheMasterIsAnsweredByItsWorker() throws Exception {
        String maps = "/iserver/services/map-world/rest/maps.json";
        // The master is asked first: the worker port only answers once the master has started its
        // worker JVM.
        assertTrue(await("http://127.0.0.1:" + masterPort + maps, "world").contains("world"));
        assertTrue(await("http://127.0.0.1:" + workerPort + maps, "world").contains("world"));
        // the worker's WMS takes its title from the component and interface names
        String capabilities = "/iserver/services/map-world/wms111?SERVICE=WMS&REQUEST=GetCapabilities&VERSION=1.1.1";
        // The title is map-world joined to wms111 by an underscore.
        assertTrue(await("http://127.0.0.1:" + masterPort + capabilities, "<Title>").contains("<Title>map-world_wms111</Title>"));
    }

    /**
     * The tile master of a multi-worker server addresses each worker's tile worker at
     * {worker}/iserver/tileworker/domainComponents/DefaultTileWorker (getWorkerAddressFromServiceAddress
     * over the base URL the worker reports); the worker JVM serves it.
     */
    @Test
    public void theWorkersTileWorkerAnswersWhereTheTileMasterAddressesIt() throws Exception {
        String body = await("http://127.0.0.1:" + workerPort
                + "/iserver/tileworker/domainComponents/DefaultTileWorker/whatAreYouDoingResult.json", "");
        assertTrue(body, body.startsWith("{"));
    }

    /**
     * Bootstrap loads a worker through the master's RemoteResourceLoader (its RMI registry): started
     * with the worker's arguments, the worker it loads serves its tile worker; calculateclasspath
     * builds that loader against the master and ends.
     */
    @Test
    public void bootstrapLoadsAWorkerFromTheMaster() throws Exception {
        int port = freePort();
        File out = new File(home.getRoot(), "bootstrap.out");
        // Uses the test's classpath. -remotePort points at the master started in start(), so this
        // test needs that master running.
        Process worker = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), Bootstrap.class.getName(),
                "start", "classpath:com/torrerio/server/worker/workerbeans.xml", "-jettyPort", String.valueOf(port),
                "-remotePort", String.valueOf(rmiPort), "-contextPath", "/iserver", "-baseUri", "/services",
                "-applicationXMLLocation", "classpath:com/torrerio/server/worker/workerbeans.xml", "-workerId", "vm_" + port)
                .redirectErrorStream(true).redirectOutput(out).start();
        try {
            // asked once the worker says it started (WorkerLauncher's log), as its master waits for its report
            long end = System.currentTimeMillis() + 120000;
            // Waits up to two minutes for the started marker in the log. On timeout it falls
            // through to await, which has its own two minutes.
            while (!new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains(WorkerLauncher.METHOD_MAIN_STARTED)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(500);
            }
            String body = await("http://127.0.0.1:" + port
                    + "/iserver/tileworker/domainComponents/DefaultTileWorker/whatAreYouDoingResult.json", "");
            assertTrue(body, body.startsWith("{"));
        } finally {
            // Killed in finally so its port and process are freed even when the assertion fails.
            worker.destroyForcibly().waitFor();
        }
        Process classPath = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), Bootstrap.class.getName(),
                "calculateclasspath", "-remotePort", String.valueOf(rmiPort))
                .redirectErrorStream(true).redirectOutput(new File(home.getRoot(), "calculateclasspath.out")).start();
        try {
            // Waits at most 60 s for the process to end, and expects exit code 0.
            assertTrue("calculateclasspath did not end", classPath.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, classPath.exitValue());
        } finally {
            classPath.destroy();
        }
    }
}
