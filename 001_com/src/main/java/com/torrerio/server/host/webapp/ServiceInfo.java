/*
 * Plain data holder describing one service, with public fields set directly by callers.
 */
package com.torrerio.server.host.webapp;

/**
 * 服务信息
 */

public class ServiceInfo {

	public String componentType;// 服务类型名称
	public String name;
	public String url;
	public String interfaceType;
	public String[] additions;

	public ServiceInfo() {
	}

}
