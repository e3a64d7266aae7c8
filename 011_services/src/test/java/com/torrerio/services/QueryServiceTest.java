package com.torrerio.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.data.GeoPoint;
import com.torrerio.data.Rectangle2D;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Queries through the map service map-luqiao of this project's server on loopback
 * (LoopbackServer, the map on the sample GeoPackage): an SQL query and a bounds query answer the
 * layer's matching features (the bounds query with their geometries) through the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryServiceTest {
	/**
	 * One server serves every test of the class.
	 */
	private static LoopbackServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// No SQL statements are given: the map service serves the sample GeoPackage.
		server = new LoopbackServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** A query of the layer point@luqiao_mysql; the callback's events once the result came. */
	private static List<Object> query(ServiceQueryParameter parameter, QueryMode mode) throws Exception {
		final List<Object> events = new ArrayList<Object>();
		// A new service for each query keeps each query's callbacks apart.
		QueryService service = new QueryService(server.address);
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
		// The service name is the server's component/interface path.
		parameter.setQueryServiceName("map-luqiao/rest");
		parameter.setQueryMapName("luqiao_mysql");
		parameter.setQueryLayerName("point@luqiao_mysql");
		service.query(parameter, mode);
		long end = System.currentTimeMillis() + 30000;
		// The result comes after requestSuccess, so the wait goes on while requestSuccess is the
		// last event.
		while ((events.isEmpty() || "requestSuccess".equals(events.get(events.size() - 1)))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The events are the assertion message, so a failure shows what came back.
		assertEquals(events.toString(), 2, events.size());
		assertEquals("requestSuccess", events.get(0));
		return events;
	}

	/** The CODE of each feature of the result (with its point's x where the result has geometries). */
	private static List<String> codes(FeatureSet features) throws Exception {
		List<String> codes = new ArrayList<String>();
		for (features.moveFirst(); !features.isEOF(); features.moveNext()) {
			String code = String.valueOf(features.getInt32("CODE"));
			// With QueryOption.ATTRIBUTE the features carry no geometry, and only the CODE is
			// listed.
			if (features.getGeometry() != null) {
				code += " x=" + new JSONObject(((GeoPoint) features.getGeometry()).toJson()).getJSONArray("points")
						.getJSONObject(0).getDouble("x");
			}
			codes.add(code);
		}
		return codes;
	}

	@Test
	public void sqlQueryAnswersTheMapsFeatures() throws Exception {
		ServiceQueryParameter parameter = new ServiceQueryParameter();
		// Of the codes 101, 102 and 103, this keeps 102 and 103.
		parameter.setAttributeFilter("CODE > 101");
		parameter.setQueryOption(QueryOption.ATTRIBUTE);
		assertEquals("[102, 103]", codes((FeatureSet) query(parameter, QueryMode.SqlQuery).get(1)).toString());
	}

	@Test
	public void boundsQueryAnswersTheFeaturesInTheBounds() throws Exception {
		ServiceQueryParameter parameter = new ServiceQueryParameter();
		// the points lie at (121.38, 28.58), (121.392, 28.571) and (121.415, 28.553)
		parameter.setQueryBounds(new Rectangle2D(121.37, 28.56, 121.40, 28.59));
		parameter.setQueryOption(QueryOption.ATTRIBUTEANDGEOMETRY);
		// ATTRIBUTEANDGEOMETRY returns geometries, so each code carries its point's x.
		assertEquals("[101 x=121.38, 102 x=121.392]", codes((FeatureSet) query(parameter, QueryMode.BoundsQuery).get(1)).toString());
	}
}
