package com.torrerio.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adds, modifies and deletes features through the upload service against this project's server
 * on loopback (LoopbackServer), with a table "station" (no geometry column) it makes before it
 * starts. The features carry no geometry: geometries are engine objects, and the
 * server reads a geometry column's value as present. Each edit is then looked up on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUploadServiceTest {
	private static LoopbackServer server;
	private static String address;

	@BeforeClass
	public static void startServer() throws Exception {
		// The table is dropped and made again, so its SERIAL ids start at 1. The test relies on
		// this when it takes id 1 for the added feature.
		server = new LoopbackServer("DROP TABLE IF EXISTS station",
				"CREATE TABLE station (smid SERIAL PRIMARY KEY, name VARCHAR(40), level INTEGER)");
		address = server.address;
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** The level of the station with that id on the server, or null when there is none. */
	private static String level(int id) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address
				+ "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/station/features/"
				+ id + ".json").openConnection();
		// The code is checked before getInputStream, because HttpURLConnection throws on an error
		// response's input stream. A 404 means the feature is absent, as after a delete.
		if (connection.getResponseCode() == 404) {
			return null;
		}
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		JSONObject feature = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		List<String> names = new ArrayList<String>();
		JSONArray fieldNames = feature.getJSONArray("fieldNames");
		for (int j = 0; j < fieldNames.length(); j++) {
			// Names are lowercased so the lookup does not depend on the case the server answers
			// them in.
			names.add(fieldNames.getString(j).toLowerCase());
		}
		JSONArray values = feature.getJSONArray("fieldValues");
		// The name must stay unchanged, which shows the lookup found the feature that was added.
		assertEquals("Jinqing", values.getString(names.indexOf("name")));
		return values.getString(names.indexOf("level"));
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
		// An upload ends with a single event, so the first one ends the wait.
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
				// addFeature takes the service name, datasource and dataset as separate parts.
				// modifyFeature takes the dataset's full URL instead.
				service.addFeature("data-luqiao/rest", "luqiao_mysql", "station",
						new Feature(new String[] {"name", "level"}, new String[] {"Jinqing", "3"}, null));
			}
		}));
		// the first feature of the table the server made
		final int id = 1;
		// The edit is checked on the server itself, not through the client.
		assertEquals("3", level(id));

		assertEquals(Arrays.asList("requestSuccess"), run(service, new Runnable() {
			public void run() {
				service.modifyFeature(address + "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/station",
						id, new Feature(new String[] {"name", "level"}, new String[] {"Jinqing", "5"}, null));
			}
		}));
		assertEquals("5", level(id));

		assertEquals(Arrays.asList("requestSuccess"), run(service, new Runnable() {
			public void run() {
				service.deleteFeature("data-luqiao/rest", "luqiao_mysql", "station", new int[] {id});
			}
		}));
		// A null level means the server answered 404 for the deleted id.
		assertEquals(null, level(id));
	}
}
