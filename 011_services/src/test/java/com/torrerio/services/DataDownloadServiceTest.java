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
 * Downloading a dataset into a local datasource that is not given is refused by the service's own
 * check, through the callback's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadServiceTest {

	@Test
	public void downloadWithoutDatasetUrlOrDatasourceReachesRequestFailed() throws Exception {
		final List<String> events = new ArrayList<String>();
		DataDownloadService service = new DataDownloadService("http://127.0.0.1:8090");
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
		service.downloadDataset(null, null);
		long end = System.currentTimeMillis() + 10000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[requestFailed:IllegalArguments : urlDataset or datasource are null, when downloading dataset]",
				events.toString());
	}
}
