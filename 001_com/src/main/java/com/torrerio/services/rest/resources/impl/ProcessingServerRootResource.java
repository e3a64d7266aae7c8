/*
 * Reports the bit width of the running JVM as an "arch" entry, read from the sun.arch.data.model
 * system property, and registers GET and PUT.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ProcessingServerRootResource extends ManagerResourceBase {
	public ProcessingServerRootResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		addSupportedOperations(Arrays.asList("GET", "PUT"));
	}

	@Override
	public Object getResourceContent() {
		Map<String, Object> result = Maps.newHashMap();
		// The property value is passed through as a string, such as "32" or "64".
		String sunModel = System.getProperty("sun.arch.data.model");
		if (sunModel == null) {
			// default to 64-bit when the JVM does not report it
			sunModel = "64";
		}
		result.put("arch", sunModel);
		    
		return result;
	}
}
