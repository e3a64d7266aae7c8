package com.torrerio.services.components.commontypes;

/**
 * Realspace 数据处理异常类
 * 
 */
public class RealspaceException extends Exception {

    /**
     * Checked exception: callers must catch it or declare it.
     */
    private static final long serialVersionUID = -5243309295619819585L;

	/**
	 * RealspaceException的构造函数
	 */
	public RealspaceException() {
		super();
	}

	/**
	 * RealspaceException的构造函数
	 * @param message 报错信息
	 */
	public RealspaceException(String message) {
		// The message is passed unchanged to Exception.
		super(message);
	}

	/**
	 * RealspaceException的构造函数
	 * @param s 报错信息
	 * @param cause 原始异常
	 */
	public RealspaceException(String s, Throwable cause) {
		// Keeps the cause, so the original stack trace is still shown.
		super(s, cause);
	}

	/**
     * RealspaceException的构造函数
     * @param t 原始异常
     */
	public RealspaceException(Throwable t) {
		super(t);
	}

}
