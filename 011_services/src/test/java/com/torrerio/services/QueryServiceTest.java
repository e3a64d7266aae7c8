package com.torrerio.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An SQL query through the map service map-luqiao of this project's server on loopback
 * (LoopbackServer, the map on the sample GeoPackage) answers the layer's matching features
 * through the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryServiceTest {

	@Test
	public void sqlQueryAnswersTheMapsFeatures() throws Exception {
		LoopbackServer server = new LoopbackServer();
		try {
			final List<Object> events = new ArrayList<Object>();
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
			ServiceQueryParameter parameter = new ServiceQueryParameter();
			parameter.setQueryServiceName("map-luqiao/rest");
			parameter.setQueryMapName("luqiao_mysql");
			parameter.setQueryLayerName("point@luqiao_mysql");
			parameter.setAttributeFilter("CODE > 101");
			parameter.setQueryOption(QueryOption.ATTRIBUTE);
			service.query(parameter, QueryMode.SqlQuery);
			long end = System.currentTimeMillis() + 30000;
			while ((events.isEmpty() || "requestSuccess".equals(events.get(events.size() - 1)))
					&& System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(events.toString(), 2, events.size());
			assertEquals("requestSuccess", events.get(0));
			assertEquals(2, ((FeatureSet) events.get(1)).getFeatureCount());
		} finally {
			server.stop();
		}
	}
}
