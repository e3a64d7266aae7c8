/*
 * Checked exception for OGC service errors that carries an optional error code, a locator, a
 * return format, and a flag saying whether it should be logged. Constructors that omit the flag
 * default it to true; code and locator can be set in the constructor or later through setters,
 * while format is set only through its setter.
 */
package com.torrerio.services;

/**
 * OGC异常
 */
public class OGCException extends Exception {
	private static final long serialVersionUID = 1509718588993966839L;

	// OGC服务中用于描述处理异常的代码
	private String code;

	// 出现服务异常的位置
	private String locator;

	/**
	 * 是否执行异常记录日志
	 */
	private boolean isExecuteLog;

	/**
	 * 异常的返回格式
	 */
	private String format;

	public OGCException(String msg) {
		this(true, msg);
	}

	public OGCException(boolean isExecuteLog, String msg) {
		super(msg);
		this.isExecuteLog = isExecuteLog;
	}

	public OGCException(Exception e) {
		this(true, e);
	}

	public OGCException(boolean isExecuteLog, Exception e) {
		super(e);
		this.isExecuteLog = isExecuteLog;
	}

	public OGCException(String msg, Throwable t) {
		this(true, msg, t);
	}

	public OGCException(boolean isExecuteLog, String msg, Throwable t) {
		super(msg, t);
		this.isExecuteLog = isExecuteLog;
	}

	/**
	 * Delegates to the message-only constructor, then stores code and locator; no cause is
	 * attached.
	 */
	public OGCException(boolean isExecuteLog, String message, String code, String locator) {
		this(isExecuteLog, message);
		this.code = code;
		this.locator = locator;
	}


	public OGCException(boolean isExecuteLog, String message, String code, String locator, Throwable cause) {
		this(isExecuteLog, message, cause);
		this.code = code;
		this.locator = locator;
	}

	public boolean isExecuteLog() {
		return this.isExecuteLog;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLocator(String locator) {
		this.locator = locator;
	}

	public String getCode() {
		return this.code;
	}

	public String getLocator() {
		return this.locator;
	}

	public String getFormat() {
		return this.format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
