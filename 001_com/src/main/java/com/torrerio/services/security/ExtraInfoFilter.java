/*
 * Decides whether a servlet request must go through the inherited permission check. A request
 * carrying a matching cluster token passes at once. Otherwise the instance name stored in a
 * request attribute is looked up in the server configuration. Only names of local instances or of
 * cluster-member instances are handed to the parent check, and unknown names pass without it.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * ExtraInfoFilter类根据请求属性中的服务实例名判断请求是否需要进行权限校验。
 */
public class ExtraInfoFilter extends ParsePermissionFromRequestFilter {

	/**
	 * 请求中多服务的实例名。
	 */
	public static final String INSTANCE_NAME = "com.torrerio.services.instance_name";

	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");

	static LocLogger logger = LogUtil.getLocLogger(ExtraInfoFilter.class, resourceManager);

	/**
	 * Returns true only when four things hold: the query string has a _clusterkey parameter, the
	 * configuration is present, its service token is non-empty, and _clustertoken equals that
	 * token. Only the presence of _clusterkey is tested, not its value, and every other case falls
	 * back to normal checking.
	 */
	protected boolean doAuthorizationClusterRequest(HttpServletRequest httpServletRequest) {
		String queryString = httpServletRequest.getQueryString();
		if (StringUtils.isEmpty(queryString)) {
			return false;
		}
		Map urlParameters = HttpUtil.getURLParameters(queryString, null);
		if (!urlParameters.containsKey("_clusterkey")) {
			return false;
		}

		ServerConfiguration config = (ServerConfiguration) this.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration");
		if (config == null) {
			return false;
		}

		String token = config.getServiceToken();
		if (StringUtils.isEmpty(token)) {
			return false;
		}

		// The cast assumes the parsed map holds String values. An absent or empty _clustertoken
		// returns false without any comparison.
		String postedtoken = (String) urlParameters.get("_clustertoken");
		if (StringUtils.isNotEmpty(postedtoken)) {
			return token.equals(postedtoken);
		}

		return false;
	}

	/**
	 * 判断是否允许请求访问
	 */
	@Override
	public boolean isAccessAllowed(ServletRequest domainServletRequest, ServletResponse domainServletResponse, Object mappedValue) throws IOException {
		// A request or response that is not HTTP is always denied.
		if (domainServletRequest instanceof HttpServletRequest && domainServletResponse instanceof HttpServletResponse) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) domainServletRequest;
			if (doAuthorizationClusterRequest(httpServletRequest)) {
				return true;
			}
			// 这里获取到的名称可以是root,也可以是service/serviceType
			String instanceName = (String) httpServletRequest.getAttribute(INSTANCE_NAME);
			if (instanceName == null) {
				throw new IllegalStateException("get instance name  from request attributes returns null");
			}

			ServerConfiguration config = (ServerConfiguration) this.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration.nosecurity");

			if (config == null) {
				config = (ServerConfiguration) this.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration");
			}

			if (config == null) {
				throw new IllegalStateException("get ServerConfiguration from ServletContext attributes returns null");
			}

			// A name known to the local configuration, or equal to the name of a cluster member's
			// particular instance, goes to the parent permission check. The cast of the raw list
			// relies on the configuration holding InstanceInfo elements.
			if (config.getInstanceInfo(instanceName) != null) {
				return super.isAccessAllowed(domainServletRequest, domainServletResponse, mappedValue);

			} else {
				for (InstanceInfo instanceInfo : (List<InstanceInfo>) (List) config.getParticularInstancesOfClusterMembers()) {
					if (StringUtils.equals(instanceInfo.name, instanceName)) {
						return super.isAccessAllowed(domainServletRequest, domainServletResponse, mappedValue);
					}
				}
			}
			// A name that matches no configured instance skips authorization and is allowed.
			return true;
		}
		return false;
	}
}
