/*
 * For a WMS-protocol service, takes the last segment of the servlet path, URL-decodes it as UTF-8,
 * and returns false when it equals one of the service's additions. Otherwise it returns true.
 * Non-WMS services, servlet paths without '/', and an unsupported encoding also yield true.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

@ClusterServiceFilterType(componentType = "Map",interfaceType = "WMS")
class WMSServiceClusterFilter implements ClusterServiceFilter {

	public WMSServiceClusterFilter() {
	}

	@Override
	public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
		if (!isWmsService(serviceInfo)) {
			return true;
		}

		String wmsPath = getLastPathSegment(request);
		if (wmsPath == null) {
			return true;
		}

		try {
			if (wmsPath.contains("+")) {
				wmsPath = wmsPath.replace("+", "%20");
			}
			wmsPath = URLDecoder.decode(wmsPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return true;
		}

		if (serviceInfo != null && serviceInfo.additions != null && serviceInfo.additions.length > 0) {
			for (String addition : serviceInfo.additions) {
				if (wmsPath.equals(addition)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Example: "/wms/World%20Map" gives "World%20Map", which filter decodes to "World Map"; a
	 * trailing slash gives "".
	 */
	private String getLastPathSegment(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		return servletPath.contains("/") ? servletPath.substring(servletPath.lastIndexOf('/') + 1) : null;
	}

	/**
	 * Only the protocol is compared; the service type is not checked.
	 */
	private boolean isWmsService(ServiceInfo serviceInfo) {
		return serviceInfo != null && "WMS".equals(serviceInfo.protocol);
	}
}
