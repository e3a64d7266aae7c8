/*
 * Unchecked exception for Web Map Service failures; its four constructors pass the message and
 * cause straight to RuntimeException.
 */
package com.torrerio.services.components.spi.ogc;

public class WMSServiceException  extends RuntimeException {
	private static final long serialVersionUID = -9211893307458338965L;

	public WMSServiceException() {
	}

	public WMSServiceException(String message) {
		super(message);
	}

	public WMSServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public WMSServiceException(Throwable cause) {
		super(cause);
	}
}
