package com.torrerio.server.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;


import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Multi-worker mode: the shipped server (licence gate and security handler removed) with
 * <multiworkers> enabled for one worker. BasicHandler builds the master from masterbeans.xml, which
 * starts a worker JVM (WorkerLauncher start with workerbeans.xml) that reports over RMI on
 * loopback; the master pushes the configured services to it, and a request for a service to the
 * master is answered by the worker.
 */
public class MultiWorkerTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static int workerPort;

    @BeforeClass
    public static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            workerPort = socket.getLocalPort();
        }
        // the master's RMI registry on a free port (not the shipped 8898, which builds running side by
        // side share), through the bean files BasicHandler reads from these system properties
        int rmiPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            rmiPort = socket.getLocalPort();
        }
        System.setProperty("com.torrerio.server.masterbeans", withRmiPort("masterbeans.xml", rmiPort));
        System.setProperty("workerparams", withRmiPort("masterbeans_workerparams.xml", rmiPort));
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<multiworkers><enabled>true</enabled><workerCount>1</workerCount><workerPortStart>" + workerPort
                        + "</workerPortStart><workerPortEnd>" + workerPort + "</workerPortEnd><workerBaseDir>"
                        + home.newFolder("workers").getAbsolutePath() + "</workerBaseDir></multiworkers></server>");
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler", "securityHandler");
    }

    /** A copy of the shipped master bean file with the RMI port replaced, as a location for Spring. */
    private static String withRmiPort(String name, int rmiPort) throws Exception {
        String beans;
        try (InputStream in = MultiWorkerTest.class.getResourceAsStream(name)) {
            beans = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        File copy = new File(home.getRoot(), name);
        Files.write(copy.toPath(), beans.replace("\"8898\"", "\"" + rmiPort + "\"").getBytes(StandardCharsets.UTF_8));
        return "file:" + copy.getAbsolutePath();
    }

    @AfterClass
    public static void stop() throws Exception {
        System.clearProperty("com.torrerio.server.masterbeans");
        System.clearProperty("workerparams");
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void aServiceRequestToTheMasterIsAnsweredByItsWorker() throws Exception {
        int port = WebAppStartTest.port();
        int code = 0;
        String body = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                    + "/iserver/services/map-world/rest/maps.json").openConnection();
            code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            if (code == 200 && body.contains("world")) {
                break;
            }
            Thread.sleep(500);
        }
        assertEquals(200, code);
        assertTrue(code + " " + body, body.contains("world"));

        HttpURLConnection worker = (HttpURLConnection) new URL("http://127.0.0.1:" + workerPort
                + "/iserver/services/map-world/rest/maps.json").openConnection();
        assertEquals(200, worker.getResponseCode());
    }

    /**
     * The tile master of a multi-worker server addresses each worker's tile worker at
     * {worker}/iserver/tileworker/domainComponents/DefaultTileWorker (getWorkerAddressFromServiceAddress
     * over the base URL the worker reports); the worker JVM serves it.
     */
    @Test
    public void theWorkersTileWorkerAnswersWhereTheTileMasterAddressesIt() throws Exception {
        WebAppStartTest.started("/");
        int code = 0;
        String body = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + workerPort
                        + "/iserver/tileworker/domainComponents/DefaultTileWorker/whatAreYouDoingResult.json").openConnection();
                code = connection.getResponseCode();
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    body = in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
                }
                if (code == 200) {
                    break;
                }
            } catch (java.net.ConnectException e) {
                // the worker JVM not listening yet
            }
            Thread.sleep(500);
        }
        assertEquals(code + " " + body, 200, code);
        assertTrue(body, body.startsWith("{"));
    }
}
