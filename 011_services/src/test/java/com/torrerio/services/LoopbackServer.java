package com.torrerio.services;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This project's server on loopback for the client's tests: the server module's LoopbackDataServer
 * (a process of its own, since the server's libraries cannot share the Android class path) serves
 * the data service data-luqiao on the PostGIS database luqiao_mysql of this machine, after running
 * the given SQL statements there (the caller's tables). The service name the client takes is the
 * server's component/interface path, data-luqiao/rest.
 */
final class LoopbackServer {
	private static final String SERVER_MODULE = "../001_com/target/";

	final String address;
	private final Process server;

	LoopbackServer(String... statements) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
		// the server's store of POST results measures its entries by reflection (Ehcache), which
		// Java 17 allows only into opened packages
		for (String pkg : new String[] {"java.lang", "java.util", "java.lang.reflect", "java.text", "java.math",
				"java.net", "java.util.concurrent", "java.util.concurrent.atomic", "java.util.concurrent.locks",
				"java.io", "java.nio", "java.time", "java.nio.charset", "java.security"}) {
			command.add("--add-opens=java.base/" + pkg + "=ALL-UNNAMED");
		}
		for (String name : new String[] {"postgis.host", "postgis.port", "postgis.user", "postgis.password"}) {
			if (System.getProperty(name) != null) {
				command.add("-D" + name + "=" + System.getProperty(name));
			}
		}
		command.addAll(Arrays.asList("-cp", SERVER_MODULE + "test-classes" + File.pathSeparator
				+ SERVER_MODULE + "classes" + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get(SERVER_MODULE + "test-classpath.txt")), StandardCharsets.UTF_8).trim(),
				"com.torrerio.services.rest.LoopbackDataServer", "../001_com/src/main/webapp/WEB-INF"));
		command.addAll(Arrays.asList(statements));
		server = new ProcessBuilder(command).redirectError(new File("target/loopback-data-server.log")).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("port=")) {
			// what the server prints before it serves
		}
		assertTrue("the server did not start (target/loopback-data-server.log)", line != null);
		address = "http://127.0.0.1:" + line.substring("port=".length());
	}

	void stop() throws Exception {
		server.getOutputStream().close();
		server.waitFor();
	}
}
