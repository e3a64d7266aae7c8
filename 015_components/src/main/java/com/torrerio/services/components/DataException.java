package com.torrerio.services.components;

/**
 * 数据服务异常。用于数据服务的异常。
 *
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1777131312762187531L;

	/**
	 * 构造函数。
	 */
	public DataException() {
	}

	/**
	 * 构造函数。
	 * @param message 错误信息
	 */
	public DataException(String message) {
		super(message);
	}

	/**
	 * 构造函数。
	 * @param message 错误信息
	 * @param cause 错误原因
	 */
	public DataException(String message, Throwable cause) {
		// Keeps the cause so the original stack trace travels with the data service error.
		super(message, cause);
	}

	/**
	 * 构造函数。
	 * @param cause 错误原因
	 */
	public DataException(Throwable cause) {
		super(cause);
	}
}
