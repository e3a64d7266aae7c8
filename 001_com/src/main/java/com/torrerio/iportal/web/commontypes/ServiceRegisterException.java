/*
 * Unchecked exception carrying a RegisterErrorType, UNAVAILABLE or ILLEGAL, alongside the usual
 * message and optional cause.
 */
package com.torrerio.iportal.web.commontypes;

public class ServiceRegisterException extends RuntimeException{
	private static final long serialVersionUID = 201407211339L;
	
	/**
	 * Package-private and set only by the constructors; code outside the package reads it through
	 * getErrorType.
	 */
	RegisterErrorType errorType;
	
	public enum RegisterErrorType
	{
	    UNAVAILABLE,
	    ILLEGAL;
	}

	public ServiceRegisterException(RegisterErrorType errorType, String message) {
		super(message);
		this.errorType = errorType;
	}
	
	public ServiceRegisterException(RegisterErrorType errorType, String message,Throwable cause){
		super(message,cause);
		this.errorType = errorType;
	}

    public RegisterErrorType getErrorType()
    {
        return errorType;
    }
}
