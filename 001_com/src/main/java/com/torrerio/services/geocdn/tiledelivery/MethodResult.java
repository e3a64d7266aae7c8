/*
 * Result of a tile-receive call: a success flag, an optional error message and a numeric error
 * code, where 1000 means the job was never deployed.
 */
package com.torrerio.services.geocdn.tiledelivery;

public class MethodResult {
	
	public static final int TILERECEIVE_NOT_DEPLOYED = 1000;
	
	public boolean succeed;
	
	public String errorMessage;
	
	public int erroCode;
	
	public MethodResult() {}
	
	public MethodResult(boolean succeed) {
		this.succeed = succeed;
	}
	
	public MethodResult(boolean succeed,String errorMessage) {
		this(succeed);
		this.errorMessage = errorMessage;
	}

}
