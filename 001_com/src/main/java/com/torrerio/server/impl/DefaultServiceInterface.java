/*
 * Holds the servlet class and configuration object for one interface. DefaultServiceInstance reads
 * both of them to instantiate its servlet and to fill the interface setting. Both fields can be
 * replaced through setters.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInterface;

import javax.servlet.Servlet;

/**
 * 代表一个接口的实现.
 */
public class DefaultServiceInterface implements ServiceInterface {

	private Class<? extends Servlet> type;
	private Object config;

	/**
	 * 构造函数
	 * 
	 * @param type
	 *            接口servlet类型
	 * @param config
	 *            接口配置信息
	 */
	public DefaultServiceInterface(Class<? extends Servlet> type, Object config) {
		this.type = type;
		this.config = config;
	}

	@Override
	public Class<? extends Servlet> getType() {
		return type;
	}

	@Override
	public void setType(Class<? extends Servlet> type) {
		this.type = type;
	}

	@Override
	public Object getConfig() {
		return config;
	}

	@Override
	public void setConfig(Object config) {
		this.config = config;
	}

}
