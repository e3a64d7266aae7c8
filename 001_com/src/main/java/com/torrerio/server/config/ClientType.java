package com.torrerio.server.config;

/**
 * 客户端类型
 *
 */
public enum ClientType {
	/**
	 * 手机客户端
	 */
	MOBILE,
	/**iexpress客户端*/
	IEXPRESS;
}
