/*
 * Checked exception for failures while encoding filter objects into XML; the four constructors
 * pass message and cause straight to Exception.
 */
package com.torrerio.services.ogc.filter.encode;

/**
 * <p>Description: 本异常是Filter 到 xml 编码异常</p>
 */
public class EncodeException extends Exception{

	private static final long serialVersionUID = -7811656301922241148L;

	public EncodeException(){
		super();
	}

	public EncodeException(String message) {
		super(message);
	}

	public EncodeException(Throwable cause) {
		super(cause);
	}

	public EncodeException(String message, Throwable cause) {
		super(message, cause);
	}

}
