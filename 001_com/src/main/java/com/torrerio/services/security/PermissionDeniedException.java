/*
 * Unchecked exception, with no message or cause, for a denied permission.
 */
package com.torrerio.services.security;

public class PermissionDeniedException extends RuntimeException {
	private static final long serialVersionUID = -506006291855258143L;

	public PermissionDeniedException() {
		super();
	}
}
