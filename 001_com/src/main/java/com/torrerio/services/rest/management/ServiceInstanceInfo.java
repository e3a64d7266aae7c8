/*
 * Public-field holder describing one service instance, its component and interface, and whether it
 * is enabled.
 */
package com.torrerio.services.rest.management;

public class ServiceInstanceInfo {
	
	/**
     * 服务名称
     */
	public String name;
	
	/**
	 * 服务相关的组件
	 */
	public String componentSetName;
	
	public String componentName;
	
	public String interfaceName;
	
	public boolean enabled;

}
