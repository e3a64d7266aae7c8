package com.torrerio.services;

/**
 * OGC 参数异常
 */
public class OGCParameterException extends OGCException {

	private static final long serialVersionUID = -5973818969461382646L;

	/**
	 * @param isExecuteLog 是否执行异常记录日志
	 * @param cause 原始异常
	 */
	public OGCParameterException(boolean isExecuteLog, Exception cause) {
		super(isExecuteLog, cause);
	}

	/**
	 * 构造函数
	 *
	 * @param message 信息
	 * @param code 异常代码
	 * @param requestType 异常的返回格式
	 */
	public OGCParameterException(String message, String code, String requestType) {
		super(false, message);
		this.setCode(code);
		// requestType is stored as the response format.
		this.setFormat(requestType);
	}

	public OGCParameterException(String message, Throwable cause, String code, String requestType) {
		super(false, message, cause);
		this.setCode(code);
		this.setFormat(requestType);
	}
}
