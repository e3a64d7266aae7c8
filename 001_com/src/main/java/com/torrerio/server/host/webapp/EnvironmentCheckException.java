package com.torrerio.server.host.webapp;

/**
 * 启动前环境检测时抛出的异常
 */
@Deprecated
public class EnvironmentCheckException extends RuntimeException {

	/** serialVersionUID */
	private static final long serialVersionUID = 504561446670601474L;

	/**
	 * 不带参数的构造方法。
	 */
	public EnvironmentCheckException() {
		// Unchecked, so startup checks can throw it without declaring it.
		super();
	}

	/**
	 * 带详细信息和异常原因的构造函数。
	 * 
	 * @param message
	 *            详细信息
	 * @param cause
	 *            异常原因
	 */
	public EnvironmentCheckException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 带详细信息的构造函数。
	 * 
	 * @param s
	 *            详细信息
	 */
	public EnvironmentCheckException(String s) {
		super(s);
	}

	/**
	 * 带异常原因的构造函数。
	 * 
	 * @param cause
	 *            异常原因
	 */
	public EnvironmentCheckException(Throwable cause) {
		super(cause);
	}
}
