package com.torrerio.server.api;

import javax.servlet.Servlet;

/**
 * 
 * 用来内部记录该 {@link ServiceInterface} 的相关信息
 */
public interface ServiceInterface {

	
	/**
	 * 返回该服务中能处理请求的 servlet 的类对象（包装在 {@link Class} 中的对象实例）
	 *
	 * @return
	 */
	Class<? extends Servlet> getType();

	/**
	 * 设置该服务中能处理请求的 servlet 的类对象（包装在 {@link Class} 中的对象实例）
	 *
	 * @param type
	 */
	void setType(Class<? extends Servlet> type);

	/**
	 * 返回该服务中能处理请求的 servlet 的各个参数的配置对象
	 *
	 * @return
	 */
	Object getConfig();

	/**
	 * 设置该服务中能处理请求的 servlet 的各个参数的配置对象
	 *
	 * @param config
	 */
	void setConfig(Object config);

}
