/*
 * Returns request counts as a map from key to count. It groups by instance name by default and by
 * component type when the statisticsType URL parameter equals "componentType", ignoring case.
 * Removing HTML in the constructor leaves only data formats. For instance grouping, a non-empty
 * serviceName parameter keeps only the matching keys.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

public class InstanceRequestsStatisticsResource extends InstanceRequestsResource {
	public InstanceRequestsStatisticsResource(Context context, Request request, Response response) {
		super(context, request, response);
		getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
	}

	@Override
	public Object getResourceContent() {
		InstanceAccessQueryParameter requestParameter = getRequestParameter();
		StatisticsType type = StatisticsType.InstanceName;
		if ("componentType".equalsIgnoreCase(getURLParameter().get("statisticsType"))) {
				type = StatisticsType.ComponentType;
		}
		
		Map<String, Integer> resource;
		if (type == StatisticsType.InstanceName) {
			resource = recordManager.getInstanceRequestsStatistics(requestParameter.startTime, requestParameter.endTime,
					requestParameter.userName, requestParameter.proxyNode);
			String serviceName = getURLParameter().get("serviceName");
			if (StringUtils.isNotEmpty(serviceName)) {
				Map<String, Integer> filterMap = new HashMap<>();
				for (Map.Entry<String, Integer> entry: resource.entrySet()) {
					// The part before the first slash is compared, ignoring case: with serviceName
					// "Map", a key "map/rest" is kept and "data/rest" is dropped.
					if (entry.getKey().split("/")[0].equalsIgnoreCase(serviceName)) {
						filterMap.put(entry.getKey(), entry.getValue());
					}
				}
				return filterMap;
			}
		} else {
			resource = recordManager.getComponentRequestsStatistics(requestParameter.startTime, requestParameter.endTime,
				requestParameter.userName, requestParameter.proxyNode);
		}
		return resource;
	}
}
