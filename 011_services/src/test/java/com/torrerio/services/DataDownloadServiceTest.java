package com.torrerio.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.data.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloading a dataset's features with their geometries from this project's server on loopback
 * (LoopbackServer, with a table "depot_point" of two points); and
 * downloading a dataset into a local datasource that is not given, refused by the service's own
 * check through the callback's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadServiceTest {
	/**
	 * The dataset's path on the server; it follows the server address, and recordCount adds
	 * ".json" for the dataset's description.
	 */
	private static final String DATASET = "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/depot_point";

	/** Runs one download job and waits for its callback on the main looper. */
	private static List<Object> run(DataDownloadService service, Runnable job) throws Exception {
		final List<Object> events = new ArrayList<Object>();
		service.setResponseCallback(new ResponseCallback() {
			public void requestFailed(String errMessage) {
				events.add("requestFailed:" + errMessage);
			}

			public void requestSuccess() {
				events.add("requestSuccess");
			}

			public void receiveResponse(FeatureSet feats) {
				events.add(feats);
			}

			public void dataServiceFinished(String info) {
				events.add("dataServiceFinished:" + info);
			}
		});
		job.run();
		long end = System.currentTimeMillis() + 30000;
		// A download reports requestSuccess first and the features after it, so the wait goes on
		// while the last event is requestSuccess. The 30 s deadline ends the wait so the
		// assertions fail instead of the test hanging.
		while ((events.isEmpty() || "requestSuccess".equals(events.get(events.size() - 1)))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// The callbacks are delivered as messages on the main looper, so they only run when
			// the looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return events;
	}

	/** The dataset's record count as the server reports it (-1 until the server has counted). */
	private static int recordCount(String address) throws Exception {
		InputStream in = new URL(address + DATASET + ".json").openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read answers -1 at the end of the stream. With a 4096-byte buffer it never answers 0, so
		// the loop ends only there.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8))
				.getJSONObject("datasetInfo").getInt("recordCount");
	}

	@Test
	public void datasetFeaturesAreDownloadedFromTheServer() throws Exception {
		LoopbackServer server = new LoopbackServer("DROP TABLE IF EXISTS depot_point",
				"CREATE TABLE depot_point (smid SERIAL PRIMARY KEY, name VARCHAR(40), level INTEGER, the_geom geometry(Point, 4326))",
				"INSERT INTO depot_point (name, level, the_geom) VALUES ('Jinqing', 3, ST_SetSRID(ST_MakePoint(121.38, 28.58), 4326)),"
						+ " ('Shiqiao', 7, ST_SetSRID(ST_MakePoint(121.415, 28.553), 4326))");
		try {
			// the PostGIS provider counts each table's features 10 s after it starts; the feature
			// list (all features: toIndex -1) reaches as far as that count
			long end = System.currentTimeMillis() + 30000;
			while (recordCount(server.address) != 2 && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
			final DataDownloadService service = new DataDownloadService(server.address);
			List<Object> events = run(service, new Runnable() {
				public void run() {
					service.downloadAll(server.address + DATASET);
				}
			});
			// Exactly two events: requestSuccess, then the FeatureSet. A failure message here
			// would show up as a size or cast mismatch.
			assertEquals(2, events.size());
			assertEquals("requestSuccess", events.get(0));
			FeatureSet features = (FeatureSet) events.get(1);
			assertEquals(2, features.getFeatureCount());
			List<String> rows = new ArrayList<String>();
			for (features.moveFirst(); !features.isEOF(); features.moveNext()) {
				// A point's JSON holds a "points" array; its first entry carries the x and y.
				JSONObject point = new JSONObject(((GeoPoint) features.getGeometry()).toJson()).getJSONArray("points")
						.getJSONObject(0);
				rows.add(features.getString("name") + "=" + features.getInt32("level") + " (" + point.getDouble("x") + " "
						+ point.getDouble("y") + ")");
			}
			// The rows are expected in the order they were inserted.
			assertEquals("[Jinqing=3 (121.38 28.58), Shiqiao=7 (121.415 28.553)]", rows.toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void downloadWithoutDatasetUrlOrDatasourceReachesRequestFailed() throws Exception {
		// The null arguments are refused before any request, so this test starts no server.
		final DataDownloadService service = new DataDownloadService("http://127.0.0.1:8090");
		// The exact message text is compared, so any change to the service's wording breaks this
		// test.
		assertEquals("[requestFailed:IllegalArguments : urlDataset or datasource are null, when downloading dataset]",
				run(service, new Runnable() {
					public void run() {
						service.downloadDataset(null, null);
					}
				}).toString());
	}
}
