package com.torrerio.services;

/**
 * 能够知晓自己的容器是什么样子。
 */
public interface InterfaceContextAware {

	/**
	 * 设置接口上下文。
	 * 
	 * @param appContext 接口上下文。
	 */
	public void setInterfaceContext(InterfaceContext appContext);
}
