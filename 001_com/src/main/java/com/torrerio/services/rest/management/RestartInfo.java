/*
 * Reports whether a restart succeeded, together with a message.
 */
package com.torrerio.services.rest.management;

public class RestartInfo {
	public boolean succeed;
	public String msg;
}
