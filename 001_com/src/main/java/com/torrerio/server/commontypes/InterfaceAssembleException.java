/*
 * Checked exception raised when interface assembly fails, with an optional message; callers must
 * catch or declare it.
 */
package com.torrerio.server.commontypes;

/**
 * 组装接口异常类。
 */
public final class InterfaceAssembleException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造接口组装异常类的实例。
	 */
	public InterfaceAssembleException() {
		super();
	}

	/**
	 * 构造包含有指定信息的接口组装异常类的实例。
	 * 
	 * @param message
	 *            描述接口组装异常的信息。
	 */
	public InterfaceAssembleException(String message) {
		super(message);
	}
}
