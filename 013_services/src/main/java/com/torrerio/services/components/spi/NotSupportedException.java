package com.torrerio.services.components.spi;

/**
 * 
 * 组件服务不支持该功能。当应用实际不使用组件用服务对某一数据提供服务时 ， 服务实例会抛出该异常。
 */
public class NotSupportedException extends RuntimeException {

	/**
	 * Unchecked, so provider methods can throw it without declaring it in their signatures.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 组件服务不支持该功能。当应用实际不使用组件用服务对某一数据提供服务时 ， 服务实例会抛出该异常。
	 */
	public NotSupportedException() {

	}

	/**
	 * @param message message
	 */
	public NotSupportedException(String message) {

		super(message);

	}

	/**
	 * @param message message
	 * @param cause cause
	 */
	public NotSupportedException(String message, Throwable cause) {

		super(message, cause);

	}

	/**
	 * @param cause cause
	 */
	public NotSupportedException(Throwable cause) {

		super(cause);

	}

}
