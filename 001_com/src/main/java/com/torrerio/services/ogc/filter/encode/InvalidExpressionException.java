/*
 * Checked exception for filter expressions whose syntax is invalid; its four constructors only
 * forward an optional message and cause to Exception, adding no state.
 */
package com.torrerio.services.ogc.filter.encode;

/**
 * <p>Description: 本异常是 Filter 语法非法异常</p>
 */
public class InvalidExpressionException extends Exception {

	private static final long serialVersionUID = -7081509487520694036L;

	public InvalidExpressionException(){
		super();
	}

	public InvalidExpressionException(String message) {
		super(message);
	}

	public InvalidExpressionException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidExpressionException(Throwable cause) {
		super(cause);
	}
}
