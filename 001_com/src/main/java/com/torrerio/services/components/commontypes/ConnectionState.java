package com.torrerio.services.components.commontypes;

/**
 * 代表传输状态的枚举
 */
public enum ConnectionState {
	/**
	 * 找到了正在提供服务的服务端
	 */
	FOUND,
	/**
	 * 正在启动传输
	 */
	CONNECTING,
	/**
	 * 已连接
	 */
	CONNECTED,
	/**
	 * 断开连接
	 */
	DISCONNECTED,
	/**
	 * 连接异常
	 */
	CONNECTION_EXCEPTION,
	/**
	 * 用户终止
	 */
	QUIT,
	/**
	 * 被禁止
	 */
	DISABLED;
}
