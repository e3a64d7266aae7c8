/*
 * Builds the parts WFSClient needs from a service URL and credentials. The only supported version
 * is 1.0.0, and the capabilities request, the parsers and the exception parser come back as their
 * 1.0.0 types whatever argument is passed. The GetFeature and DescribeFeatureType requests take
 * their endpoint from the parsed capabilities via findDcp, which prefers a DCP with the GET
 * method. It falls back to the first DCP, and then to an empty DCPType.
 */
package com.torrerio.services.providers;

import com.torrerio.services.ogc.DCPType;
import com.torrerio.services.ogc.Request;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * WFS服务工厂，此类可以构造WFSClient所需要的各项组件，
 *
 */
public final class WFSFactory {
	private final String serviceUrl;

	private final String userName;

	private final String password;

	public WFSFactory(String serviceURL, String userName, String password) {
		this.serviceUrl = serviceURL;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * 获取支持的版本序列
	 * 
	 * @return String[]
	 */
	public String[] getSupportedVersion() {
		return new String[] { "1.0.0" };
	}

	/**
	 * 获取服务元数据请求方法
	 */
	public AbstractCapabilitiesRequest getCapabilitiesRequest(String version) {
		return new CapabilitiesRequest10000(this.serviceUrl, this.userName, this.password);
	}

	/**
	 * 获取服务元数据解析器
	 */
	public WFSCapabilitiesParser getCapabilitiesParser(String version) {
		return new CapabilitiesParser10000();
	}

	/**
	 * 获取WFS中GML解析器
	 */
	public GMLParser getFeatureParser(WFSCapabilities capabilities) {
		return new FeatureParser10000();
	}

	/**
	 * 获取Feature请求接口
	 */
	public AbstractGetFeatureRequest getFeatureRequest(WFSCapabilities capabilities) {
		// Uses the endpoint the capabilities advertise for GetFeature over GET, and copies that
		// DCP's method name onto the request.
		DCPType dcp = findDcp(capabilities, "GetFeature", "Get");
		FeatureRequest10000 request = new FeatureRequest10000(dcp.url, this.userName, this.password);
		request.methodName = dcp.methodName;
		return request;
	}

	private DCPType findDcp(WFSCapabilities capabilities, String operationName, String methodName) {
		DCPType result = null;
		List<Request> requestList = capabilities.requestList;
		// Without a request list an empty DCPType is returned at once, skipping the '?' step
		// below.
		if (requestList == null || requestList.size() == 0) {
			return new DCPType();
		}
		// The loop does not stop at a match, so when several requests share the operation name,
		// the last one decides the result.
		for (int i = 0; i < requestList.size(); i++) {
			Request request = requestList.get(i);
			if (operationName.equals(request.name)) {
				if (StringUtils.isNotBlank(methodName)) {
					result = findDcpByMethod(request, methodName);
				}
				// With no DCP matching the method, the first DCP of the request is taken, because
				// a blank method matches any DCP.
				if (result == null) {
					result = findDcpByMethod(request, "");
				}
			}
		}
		if (result == null) {
			result = new DCPType();
		}
		// Appends '?' to a URL without one, so query parameters can be added directly after it.
		if (result.url != null && result.url.indexOf('?') == -1) {
			result.url = result.url + "?";
		}
		return result;
	}

	private DCPType findDcpByMethod(Request request, String methodName) {
		DCPType dcpType = null;
		for (int j = 0; j < request.dcpList.size(); j++) {
			DCPType currentDcp = request.dcpList.get(j);
			if (StringUtils.isBlank(methodName) || methodName.equalsIgnoreCase(currentDcp.methodName)) {
				// Returns a new DCPType, so the '?' appended in findDcp changes this copy and
				// leaves the capabilities entry untouched.
				dcpType = new DCPType(currentDcp);
				break;
			}
		}
		return dcpType;
	}

	/**
	 * 
	 * 获取Feature元数据解析器
	 */
	public AbstractFeatureTypeParser getFeatureTypeParser(WFSCapabilities capabilities) {
		return new FeatureTypeParser10000();
	}

	/**
	 * 获取Feature元数据请求接口
	 */
	public AbstractFeatureTypeRequest getDescribeFeatureTypeRequest(WFSCapabilities capabilities) {
		// The DescribeFeatureType endpoint is chosen the same way; the URL already ends in '?'
		// when findDcp found one.
		DCPType dcp = findDcp(capabilities, "DescribeFeatureType", "Get");
		String serviceUrl = dcp.url;
		FeatureTypeRequest10000 featureTypeRequest10000 = new FeatureTypeRequest10000(serviceUrl,
				this.userName, this.password);
		return featureTypeRequest10000;
	}

	/**
	 * 获取异常解析
	 */
	public AbstractExceptionParser getExceptionParser(WFSCapabilities capabilities) {
		return new ExceptionParser10000();
	}

}
