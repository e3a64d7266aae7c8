package com.torrerio.services;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The query request a parameter writes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceQueryParameterTest {

	/** A filter holding double quotes reaches the request's query parameters as written. */
	@Test
	public void filterWithQuotesIsSentAsWritten() throws Exception {
		ServiceQueryParameter parameter = new ServiceQueryParameter();
		parameter.setQueryLayerName("point@luqiao_mysql");
		parameter.setAttributeFilter("NAME = 'say \"hi\"'");
		JSONObject query = new JSONObject(parameter.toJson()).getJSONObject("queryParameters")
				.getJSONArray("queryParams").getJSONObject(0);
		assertEquals("NAME = 'say \"hi\"'", query.getString("attributeFilter"));
	}
}
