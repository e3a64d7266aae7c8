package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The crash watchdog and the scheduled restart from the server's start: the shipped web application
 * (past the licence gate) started by startup.sh in its home directory, in a JVM of its own. Its
 * BasicHandler finds startup.sh there and starts the daemon (ServerDaemonClient: AgentLauncher
 * -daemon), which connects back and is told that the start succeeded and which port the server
 * listens on. Killed, the server is started again by the daemon through startup.sh, with the
 * daemon's port, and connects to it. A scheduled restart set in iserver-system.xml on disk runs
 * shutdown.sh through Quartz at its minute; the server stops, and the daemon starts it again,
 * marked as a scheduled restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerDaemonTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static File webapp;
    private static int port;
    private static File starts;

    @BeforeClass
    public static void start() throws Exception {
        webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/handlers.xml"), "<value>environmentCheckHandler</value>", "");
        // Binds port 0 for a free port and closes it again, so the server can listen there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        starts = new File(home.getRoot(), "starts.txt");
        // Debian's sh (dash) hands no variable with dots in its name on to what it runs, so the
        // script takes the daemon's from its own environment and passes it on itself.
        String environment = "$(tr '\\0' '\\n' < /proc/$$/environ | grep -a '^com.torrerio.server.%s=')";
        Files.write(new File(home.getRoot(), "startup.sh").toPath(), (
                "port=" + String.format(environment, "daemonport") + "\n"
                + "scheduled=" + String.format(environment, "scheduledRestart") + "\n"
                + "echo \"$$ $port $scheduled\" >> starts.txt\n"
                + "exec env $port $scheduled '" + new File(System.getProperty("java.home"), "bin/java") + "' -cp '"
                + System.getProperty("java.class.path") + "' '" + Watched.class.getName() + "' '" + webapp + "' " + port
                + " >> server.out 2>&1\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(home.getRoot(), "shutdown.sh").toPath(),
                "kill $(tail -1 starts.txt | cut -d' ' -f1)\n".getBytes(StandardCharsets.UTF_8));
        new ProcessBuilder("sh", "startup.sh").directory(home.getRoot()).start();
        awaitAnswer();
    }

    @AfterClass
    public static void stop() throws Exception {
        List<String> lines = Files.readAllLines(starts.toPath());
        String[] last = lines.get(lines.size() - 1).split(" ");
        // Only starts made by the daemon carry its port, as "com.torrerio.server.daemonport=N" in
        // the second field.
        if (last.length > 1) {
            // the daemon told to quit, as a server's clean stop tells it
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(last[1].split("=")[1]));
                    OutputStream out = socket.getOutputStream()) {
                out.write(ServerDaemonUtil.COMMAND_QUIT);
                out.flush();
                // The daemon is told to quit before the servers are killed, so it does not start
                // another one.
                Thread.sleep(1000);
            }
        }
        for (String line : lines) {
            // Every server ever started; ifPresent skips those already gone.
            ProcessHandle.of(Long.parseLong(line.split(" ")[0])).ifPresent(ProcessHandle::destroyForcibly);
        }
        daemons().forEach(ProcessHandle::destroyForcibly);
    }

    /** The daemon, whose command line names the web application it watches. */
    private static Stream<ProcessHandle> daemons() {
        return ProcessHandle.allProcesses().filter(process -> process.info().commandLine().orElse("").contains(webapp.toString())
                && process.info().commandLine().orElse("").contains("AgentLauncher"));
    }

    /** Runs the web application of the directory named first on the port named second until stopped. */
    public static class Watched {
        public static void main(String[] args) throws Exception {
            // Runs on the TERM from shutdown.sh, but not on destroyForcibly.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    WebAppStartTest.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
            WebAppStartTest.start(new File(args[0]), Integer.parseInt(args[1]));
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    /**
     * Runs first under name order; the scheduled restart test counts on the two starts made here.
     */
    @Test
    public void a_aKilledServerIsStartedAgainByTheDaemon() throws Exception {
        assertEquals("the server started no daemon", 1, daemons().count());
        long pid = Long.parseLong(Files.readAllLines(starts.toPath()).get(0).split(" ")[0]);
        ProcessHandle.of(pid).ifPresent(ProcessHandle::destroyForcibly);
        awaitStarts(2);
        String[] second = Files.readAllLines(starts.toPath()).get(1).split(" ");
        assertTrue(second[1], second[1].matches("com\\.torrerio\\.server\\.daemonport=\\d+"));
        // Not a scheduled restart, so $scheduled is empty and the line holds only the pid and the
        // daemon port.
        assertEquals(2, second.length);
        awaitAnswer();
    }

    @Test
    public void b_aScheduledRestartStopsTheServerAndTheDaemonStartsItAgain() throws Exception {
        Calendar at = Calendar.getInstance();
        // Leaves at least 20 seconds before the restart minute, e.g. 10:15:45 gives 10:17.
        // Calendar carries an overflowing minute into the hour and date.
        at.add(Calendar.MINUTE, at.get(Calendar.SECOND) < 40 ? 1 : 2);
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>", "<scheduledTasks><scheduledRestart>"
                + "<enabled>true</enabled><restartTime><hour>" + at.get(Calendar.HOUR_OF_DAY) + "</hour><minute>"
                + at.get(Calendar.MINUTE) + "</minute></restartTime><restartDate>"
                + new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()) + "</restartDate></scheduledRestart></scheduledTasks></server>");
        awaitStarts(3);
        String third = Files.readAllLines(starts.toPath()).get(2);
        // Only a start that follows the scheduled restart is marked this way.
        assertTrue(third, third.endsWith(" com.torrerio.server.scheduledRestart=true"));
        awaitAnswer();
    }

    /** Waits (four minutes at most) until startup.sh has been run the given number of times. */
    private static void awaitStarts(int count) throws Exception {
        long end = System.currentTimeMillis() + 240000;
        // starts.txt only exists once the script has run.
        while ((!starts.exists() || Files.readAllLines(starts.toPath()).size() < count) && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        // An exact count, so an extra start also fails.
        assertEquals(count, Files.readAllLines(starts.toPath()).size());
    }

    /** Waits (two minutes at most) until the started server answers its service list. */
    private static void awaitAnswer() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        String body = "";
        // The service list is a JSON array; the startup page's answer does not start with "[".
        while (!body.startsWith("[") && System.currentTimeMillis() < end) {
            try (InputStream in = new URL("http://127.0.0.1:" + port + "/iserver/services.json").openStream()) {
                body = IOUtils.toString(in, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // not started (yet): refused, or 503 from the startup page
                Thread.sleep(1000);
            }
        }
        assertTrue(body, body.startsWith("["));
    }
}
