package com.torrerio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adds, modifies and deletes features through the upload service against this project's server
 * on loopback: the server module's LoopbackDataServer (a process of its own, since the server's
 * libraries cannot share the Android class path) serves the data service data-luqiao on the
 * PostGIS database luqiao_mysql of this machine, with a table "station" (no geometry column) it
 * makes before it starts. The service name the client takes is the server's component/interface
 * path, data-luqiao/rest. The features carry no geometry: geometries are engine objects, and the
 * server reads a geometry column's value as present. Each edit is then looked up in the
 * server's feature list.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUploadServiceTest {
	private static final String SERVER_MODULE = "../001_com/target/";
	private static Process server;
	private static String address;

	@BeforeClass
	public static void startServer() throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
		for (String name : new String[] {"postgis.host", "postgis.port", "postgis.user", "postgis.password"}) {
			if (System.getProperty(name) != null) {
				command.add("-D" + name + "=" + System.getProperty(name));
			}
		}
		command.addAll(Arrays.asList("-cp", SERVER_MODULE + "test-classes" + File.pathSeparator
				+ SERVER_MODULE + "classes" + File.pathSeparator
				+ new String(Files.readAllBytes(Paths.get(SERVER_MODULE + "test-classpath.txt")), StandardCharsets.UTF_8).trim(),
				"com.torrerio.services.rest.LoopbackDataServer", "../001_com/src/main/webapp/WEB-INF",
				"DROP TABLE IF EXISTS station",
				"CREATE TABLE station (smid SERIAL PRIMARY KEY, name VARCHAR(40), level INTEGER)"));
		server = new ProcessBuilder(command).redirectError(new File("target/loopback-data-server.log")).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("port=")) {
			// what the server prints before it serves
		}
		assertTrue("the server did not start (target/loopback-data-server.log)", line != null);
		address = "http://127.0.0.1:" + line.substring("port=".length());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.getOutputStream().close();
		server.waitFor();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The stations on the server: name to level, with the id of each under "id:" + name. */
	private static Map<String, String> stations() throws Exception {
		Map<String, String> stations = new HashMap<String, String>();
		JSONArray uris = new JSONObject(get(address
				+ "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/station/features.json"))
				.getJSONArray("childUriList");
		for (int i = 0; i < uris.length(); i++) {
			String uri = uris.getString(i);
			JSONObject feature = new JSONObject(get(uri + ".json"));
			List<String> names = new ArrayList<String>();
			JSONArray fieldNames = feature.getJSONArray("fieldNames");
			for (int j = 0; j < fieldNames.length(); j++) {
				names.add(fieldNames.getString(j).toLowerCase());
			}
			JSONArray values = feature.getJSONArray("fieldValues");
			String name = values.getString(names.indexOf("name"));
			stations.put(name, values.getString(names.indexOf("level")));
			stations.put("id:" + name, uri.substring(uri.lastIndexOf('/') + 1));
		}
		return stations;
	}

	/** Runs one upload job and waits for its callback on the main looper. */
	private static List<String> run(DataUploadService service, Runnable job) throws Exception {
		final List<String> events = new ArrayList<String>();
		service.setResponseCallback(new ResponseCallback() {
			public void requestFailed(String errMessage) {
				events.add("requestFailed:" + errMessage);
			}

			public void requestSuccess() {
				events.add("requestSuccess");
			}

			public void receiveResponse(FeatureSet feats) {
				events.add("receiveResponse");
			}

			public void dataServiceFinished(String info) {
				events.add("dataServiceFinished:" + info);
			}
		});
		job.run();
		long end = System.currentTimeMillis() + 30000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return events;
	}

	@Test
	public void featuresAreAddedModifiedAndDeletedOnTheServer() throws Exception {
		final DataUploadService service = new DataUploadService(address);
		assertEquals(Arrays.asList("requestSuccess"), run(service, new Runnable() {
			public void run() {
				service.addFeature("data-luqiao/rest", "luqiao_mysql", "station",
						new Feature(new String[] {"name", "level"}, new String[] {"Jinqing", "3"}, null));
			}
		}));
		Map<String, String> stations = stations();
		assertEquals("3", stations.get("Jinqing"));
		final int id = Integer.parseInt(stations.get("id:Jinqing"));

		assertEquals(Arrays.asList("requestSuccess"), run(service, new Runnable() {
			public void run() {
				service.modifyFeature(address + "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/station",
						id, new Feature(new String[] {"name", "level"}, new String[] {"Jinqing", "5"}, null));
			}
		}));
		assertEquals("5", stations().get("Jinqing"));

		assertEquals(Arrays.asList("requestSuccess"), run(service, new Runnable() {
			public void run() {
				service.deleteFeature("data-luqiao/rest", "luqiao_mysql", "station", new int[] {id});
			}
		}));
		assertEquals(null, stations().get("Jinqing"));
	}
}
