/*
 * Unchecked exception for GeoPackage provider failures; each constructor passes straight to
 * RuntimeException.
 */
package com.torrerio.services.providers;

public class GeoPackageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GeoPackageException() {
		super();
	}
	
	public GeoPackageException(String msg) {
		super(msg);
	}
	
	public GeoPackageException(Throwable e) {
		super(e);
	}
	
	public GeoPackageException(String msg, Throwable e) {
		super(msg ,e);
	}
}
