package com.torrerio.services.cluster.rest;

/**
 * REST Servlet的静态键常量值类
 * 
 */
public class Constants {
	
	/**
	 * Key under which the Cluster is stored in the RestContext; every resource reads it back with
	 * this key.
	 */
	public final static String cluserKey = "cluster";

	private Constants() {
		// nothing to do
	}

}
