package com.torrerio.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A query sent through a service made with an empty URL ends in the callback's failure path,
 * delivered through the service's Handler.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryServiceFailureTest {

	@Test
	public void emptyServiceUrlReachesRequestFailed() throws Exception {
		final List<String> events = new ArrayList<String>();
		// An empty URL gives the request no host, which the failure message names.
		QueryService service = new QueryService("");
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
				events.add("dataServiceFinished");
			}
		});
		ServiceQueryParameter parameter = new ServiceQueryParameter();
		parameter.setAttributeFilter("SmID > 0");
		service.query(parameter, QueryMode.SqlQuery);
		// There is a 10 s deadline; the first event ends the wait.
		long end = System.currentTimeMillis() + 10000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// There must be exactly one event, the failure, with no requestSuccess before it.
		assertTrue(events.toString(), events.size() == 1 && events.get(0).startsWith("requestFailed:"));
		// This relies on the failure's wording mentioning "host".
		assertTrue(events.get(0), events.get(0).contains("host"));
	}
}
