/*
 * For a WMTS-protocol service, reads the request path stored as a request attribute and takes its
 * fourth '/'-separated element. It returns false when that element equals an addition, and true
 * otherwise. A missing attribute or too few segments also yield true. The segment is compared as
 * is, without URL decoding.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import javax.servlet.http.HttpServletRequest;

@ClusterServiceFilterType(componentType = "Map",interfaceType = "WMTS")
class WMTSServiceClusterFilter implements ClusterServiceFilter {
	private static final String requestPathAttribute = "com.torrerio.server.host.webapp.request.path";

	public WMTSServiceClusterFilter() {
	}

	@Override
	public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
		if (!isWmtsService(serviceInfo)) {
			return true;
		}

		String wmtsMapName = getRequestPathSegment(request);
		if (wmtsMapName == null) {
			return true;
		}

		if (serviceInfo != null && serviceInfo.additions != null && serviceInfo.additions.length > 0) {
			for (String addition : serviceInfo.additions) {
				if (wmtsMapName.equals(addition)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isWmtsService(ServiceInfo serviceInfo) {
		return serviceInfo != null && "WMTS".equals(serviceInfo.protocol);
	}

	/**
	 * A leading slash makes the first element empty, so index 3 is the third segment:
	 * "/maps/wmts/World/1.0.0" gives "World". split drops trailing empty strings, so "/a/b/"
	 * yields only three elements and returns null.
	 */
	private String getRequestPathSegment(HttpServletRequest request) {
		String servletPath = (String) request.getAttribute(requestPathAttribute);
		if (servletPath == null) {
			return null;
		}
		int idx = 3;
		if (servletPath.split("/").length < idx + 1) {
			return null;
		} else {
			return servletPath.split("/")[idx];
		}
	}
}
