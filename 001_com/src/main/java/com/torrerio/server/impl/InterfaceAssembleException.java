/*
 * Checked exception thrown when a context's components don't meet an interface's declared
 * requirements.
 */
package com.torrerio.server.impl;

/**
 * 接口组装异常类
 */
final class InterfaceAssembleException extends Exception {
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;

	public InterfaceAssembleException() {
		super();
	}

	public InterfaceAssembleException(String msg) {
		super(msg);
	}

}
