package com.torrerio.server.rpc;

import java.io.Serializable;

/**
 * 回调函数的信息．
 * <p>
 * 使用该类描述一个回调函数．
 * </p>
 */
public class MethodInfo implements Serializable {

	/**
	 * Sent over RMI to the callback service, so fields must stay serializable.
	 */
	private static final long serialVersionUID = 1L;

	/** 方法名 */
	public String name;

	/** 参数类型 */
	public Class<?> paramType;
}
