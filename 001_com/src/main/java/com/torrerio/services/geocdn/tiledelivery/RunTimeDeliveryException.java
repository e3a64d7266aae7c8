/*
 * Unchecked exception for tile-delivery failures; each of the four constructors passes its message
 * and cause straight to RuntimeException.
 */
package com.torrerio.services.geocdn.tiledelivery;

public class RunTimeDeliveryException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public RunTimeDeliveryException(){
		super();
	}

	public RunTimeDeliveryException(String message){
		super(message);
	}

	public RunTimeDeliveryException(String message, Throwable cause){
		super(message,cause);
	}

	public RunTimeDeliveryException(Throwable cause){
		super(cause);
	}

}
