/*
 * Decides for a TransportationAnalyst service over Rest whether a request names one of its network
 * analysts. The name is the path segment after "/networkanalyst/" in a path stored as a request
 * attribute. filter returns false when that name equals an entry of the service's additions, and
 * true otherwise. Other services, and requests without the attribute or the tag, also yield true.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

@ClusterServiceFilterType(componentType = "TransportationAnalyst",interfaceType = "Rest")
class TransportationAnalystFilter implements ClusterServiceFilter {
	private static final String requestPathAttribute = "com.torrerio.server.host.webapp.request.path";

	public TransportationAnalystFilter() {
	}

	@Override
	public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
		if (!isTransportationAnalystService(serviceInfo)) {
			return true;
		}

		String networkAnalystName = getNetworkAnalystName(request);
		if (networkAnalystName == null) {
			return true;
		}

		if (serviceInfo != null && serviceInfo.additions != null && serviceInfo.additions.length > 0) {
			for (String addition : serviceInfo.additions) {
				if (networkAnalystName.equals(addition)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses the first "/networkanalyst/". Example: "/rest/networkanalyst/Road%20Net/path" gives
	 * "Road Net". Without a later slash the rest of the path is taken, so a path ending in the tag
	 * gives "".
	 */
	private String getNetworkAnalystName(HttpServletRequest request) {
		String requestPath = (String) request.getAttribute(requestPathAttribute);
		if (requestPath == null) {
			return null;
		}

		int index = requestPath.indexOf("/networkanalyst/");
		if (index == -1) {
			return null;
		}

		String tag = "/networkanalyst/";
		int nextSlashIndex = requestPath.indexOf('/', index + tag.length());
		String networkAnalystName = nextSlashIndex == -1
				? requestPath.substring(index + tag.length()) : requestPath.substring(index + tag.length(), nextSlashIndex);
		try {
			// Decoding lets a percent-encoded segment compare equal to the plain name held in
			// additions.
			networkAnalystName = URLDecoder.decode(networkAnalystName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// keep the undecoded name
		}

		return networkAnalystName;
	}

	private boolean isTransportationAnalystService(ServiceInfo serviceInfo) {
		return serviceInfo != null && "Rest".equals(serviceInfo.protocol)
				&& "TransportationAnalyst".equals(serviceInfo.type);
	}
}
