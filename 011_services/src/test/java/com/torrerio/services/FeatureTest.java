package com.torrerio.services;

import static org.junit.Assert.assertEquals;

import com.torrerio.data.GeoPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON form of a feature that the upload service sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

	@Test
	public void valueWithQuoteAndBackslashIsReadBackUnchanged() throws Exception {
		Feature feature = new Feature(new String[] {"name"}, new String[] {"Pier \"7\" C:\\depot"}, null);
		assertEquals("Pier \"7\" C:\\depot",
				new JSONObject(feature.toJson()).getJSONArray("fieldValues").getString(0));
	}

	@Test
	public void featureWithoutFieldsKeepsItsGeometry() throws Exception {
		GeoPoint point = new GeoPoint();
		point.fromJson("{\"type\":\"POINT\",\"points\":[{\"x\":121.38,\"y\":28.58}]}");
		Feature feature = new Feature(new String[0], new String[0], point);
		assertEquals("POINT", new JSONObject(feature.toJson()).getJSONObject("geometry").getString("type"));
	}
}
