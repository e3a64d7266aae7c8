package com.torrerio.services;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This project's server on loopback for the client's tests, a process of its own (the server's
 * libraries cannot share the Android class path) run from the server module's test classes. By
 * default the server module's LoopbackDataServer: the data service data-luqiao on the PostGIS
 * database luqiao_mysql of this machine, after running the given SQL statements there (the
 * caller's tables); the service name the client takes is the server's component/interface path,
 * data-luqiao/rest. portal: the server module's LoopbackPortalServer, the portal edition (at
 * /iserver) signing in at the given sign-in service.
 */
public final class LoopbackServer {
	/**
	 * This path is relative to the tests' working directory, where the server module sits beside
	 * this one.
	 */
	private static final String SERVER_MODULE = "../001_com/";

	public final String address;
	private final Process server;

	LoopbackServer(String... statements) throws Exception {
		// The data server's first argument is the absolute WEB-INF path of the server module; the
		// SQL statements follow it.
		this("com.torrerio.services.rest.LoopbackDataServer", new File("."), concat(
				new File(SERVER_MODULE + "src/main/webapp/WEB-INF").getAbsolutePath(), statements));
	}

	/** The portal edition signing in at the sign-in service of the given address (the CAS server's prefix). */
	public static LoopbackServer portal(String signIn) throws Exception {
		// The portal edition runs in the server module's own directory.
		return new LoopbackServer("com.torrerio.server.host.webapp.handlers.LoopbackPortalServer", new File(SERVER_MODULE),
				new String[] { signIn });
	}

	private LoopbackServer(String mainClass, File directory, String[] arguments) throws Exception {
		// The server module must be built first. Files.readAllBytes throws when
		// target/test-classpath.txt, which lists its dependencies, is absent.
		String target = new File(SERVER_MODULE + "target").getAbsolutePath() + File.separator;
		// The server runs on the same Java as the tests.
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
		// the server's store of POST results measures its entries by reflection (Ehcache), which
		// Java 17 allows only into opened packages
		for (String pkg : new String[] {"java.lang", "java.util", "java.lang.reflect", "java.text", "java.math",
				"java.net", "java.util.concurrent", "java.util.concurrent.atomic", "java.util.concurrent.locks",
				"java.io", "java.nio", "java.time", "java.nio.charset", "java.security"}) {
			command.add("--add-opens=java.base/" + pkg + "=ALL-UNNAMED");
		}
		// The PostGIS connection settings are passed on only when the tests have them set.
		for (String name : new String[] {"postgis.host", "postgis.port", "postgis.user", "postgis.password"}) {
			if (System.getProperty(name) != null) {
				command.add("-D" + name + "=" + System.getProperty(name));
			}
		}
		command.addAll(Arrays.asList("-cp", target + "test-classes" + File.pathSeparator + target + "classes" + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get(target + "test-classpath.txt")), StandardCharsets.UTF_8).trim(),
				mainClass));
		command.addAll(Arrays.asList(arguments));
		// The simple class name names the log file, e.g. LoopbackDataServer.log.
		String name = mainClass.substring(mainClass.lastIndexOf('.') + 1);
		// The log path resolves against this JVM's working directory, not the server's directory.
		// Standard error goes to that file.
		server = new ProcessBuilder(command).directory(directory)
				.redirectError(new File("target/" + name + ".log").getAbsoluteFile()).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		// This blocks until the server prints "port=<n>" or closes its output.
		while ((line = out.readLine()) != null && !line.startsWith("port=")) {
			// what the server prints before it serves
		}
		// A null line means the output ended with no port printed.
		assertTrue("the server did not start (target/" + name + ".log)", line != null);
		address = "http://127.0.0.1:" + line.substring("port=".length());
		// what it prints while it serves is read, so that it never waits for a full pipe
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
					// dropped
				}
			} catch (IOException e) {
				// the server has stopped
			}
		});
		// A daemon thread does not keep the test JVM alive after the tests end.
		drain.setDaemon(true);
		drain.start();
	}

	private static String[] concat(String first, String[] rest) {
		// The first argument comes before the rest: ("a", ["b", "c"]) gives ["a", "b", "c"].
		List<String> all = new ArrayList<String>(Arrays.asList(first));
		all.addAll(Arrays.asList(rest));
		return all.toArray(new String[0]);
	}

	public void stop() throws Exception {
		// Stopping relies on the server ending when its standard input closes. waitFor blocks
		// until the process has exited.
		server.getOutputStream().close();
		server.waitFor();
	}
}
