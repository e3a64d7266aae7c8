/*
 * Contract for a per-service check that is given the servlet request; its boolean result decides
 * whether forwarding continues.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.ServiceInfo;

import javax.servlet.http.HttpServletRequest;

public interface ClusterServiceFilter {
	/**
	 * 判断服务转发之前进行判断，根据把service附着的信息进行判断
	 *
	 * @return true继续进行转发，false中止转发
	 */
	public boolean filter(ServiceInfo service, HttpServletRequest request);
}
