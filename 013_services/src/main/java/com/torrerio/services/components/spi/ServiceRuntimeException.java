package com.torrerio.services.components.spi;

/**
 * The type Service runtime exception.
 * <p>
 * 该异常表示所有在插件内部发生的运行态异常。 该类型异常应继承于 {@link RuntimeException}。
 * </p>
 */
public class ServiceRuntimeException extends RuntimeException {

	/**
	 * Extending RuntimeException means plugin code can throw this without declaring it, and
	 * callers are not forced to catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 创建一个{@code ServiceRuntimeException}的实例，该实例带一个判别字符串。
     * 
     * @param message 字符串信息 
     */	
	public ServiceRuntimeException(String message) {
		super(message);
	}
	/**
	 * 创建一个 {@code ServiceRuntimeException}的实例。
	 *
	 * @param message
	 *            字符串的消息
	 * @param cause
	 *            原因为一个异常
	 */
	public ServiceRuntimeException(String message, Throwable cause) {
		// This keeps the original exception as the cause so its stack trace is not lost.
		super(message, cause);
	}
	/**
	 * 创建一个{@code ServiceRuntimeException}的实例。
	 *
	 * @param cause
	 *            异常的原因.
	 */
	public ServiceRuntimeException(Throwable cause) {
		super(cause);
	}

}
