/*
 * An IOException that also carries an integer status code, set at construction and read back with
 * getStatusCode.
 */
package com.torrerio.server.impl.control;

import java.io.IOException;

public class DeployIOException extends IOException {
	private static final long serialVersionUID = 4800979624266610526L;
	private int statusCode;

	public DeployIOException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public DeployIOException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
