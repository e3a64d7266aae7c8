/*
 * Checked exception for filter expressions that cannot be reduced, thrown when an operator finds
 * fewer operands on the stack than it needs.
 */
package com.torrerio.services.providers.wfs.convert;

public class InvalidExpressionException extends Exception {

	private static final long serialVersionUID = -7081509487520694036L;

	public InvalidExpressionException() {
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
