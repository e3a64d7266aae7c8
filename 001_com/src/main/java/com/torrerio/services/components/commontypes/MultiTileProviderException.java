/*
 * Unchecked exception with the four standard constructors, so callers need not declare it and can
 * pass a message, a cause or both.
 */
package com.torrerio.services.components.commontypes;

public class MultiTileProviderException extends RuntimeException {

	private static final long serialVersionUID = -5847322152243808758L;
	
	public MultiTileProviderException() {
		super();
	}
	
	public MultiTileProviderException(String msg) {
		super(msg);
	}
	
	public MultiTileProviderException(Throwable e) {
		super(e);
	}
	
	public MultiTileProviderException(String msg, Throwable e) {
		super(msg, e);
	}

}
