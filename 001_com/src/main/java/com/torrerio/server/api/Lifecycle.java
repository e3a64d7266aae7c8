package com.torrerio.server.api;

/**
 * 
 * 系统各个组件通用生命周期事件接口
 */
public interface Lifecycle {

	/**
	 * 当组件被 iServer 启动后触发该事件
	 */
	public void start();
	
	/**
	 * 当组件即将被 iServer 停止之前触发该事件
	 */
	public void stop();
}
