package com.torrerio.server.host.webapp;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Selects the instances that may serve a request. A null or empty result means it is handled
 * locally.
 */
public interface ClusterServicesSelector {

	/**
	 * 服务提供者
	 * 
	 * @param req
	 * @param serviceInfos
	 *            所有服务信息
	 * @return List<ServiceInfo> 过滤后的服务信息，如果不能子项目来服务此次请求返回null！
	 */
	List<com.torrerio.services.components.commontypes.ServiceInfo> selectServices(HttpServletRequest req,
			List<com.torrerio.services.components.commontypes.ServiceInfo> serviceInfos);

}
