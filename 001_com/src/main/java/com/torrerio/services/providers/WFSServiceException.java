/*
 * An unchecked exception for WFS service failures. All four constructors pass their message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package com.torrerio.services.providers;

/**
 * 自定义的异常类
 *
 */
public class WFSServiceException extends RuntimeException {

	private static final long serialVersionUID = 394717051953765536L;

	public WFSServiceException() {
		super();
	}

	public WFSServiceException(String message) {
		super(message);
	}

	public WFSServiceException(Throwable cause) {
		super(cause);
	}

	public WFSServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
