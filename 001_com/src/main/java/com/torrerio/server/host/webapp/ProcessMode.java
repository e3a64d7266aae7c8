package com.torrerio.server.host.webapp;

/**
 * What the XSS filtering does with a value that holds dangerous content: clean it, or refuse it.
 */
public enum ProcessMode {
	CLEAN,
	/**
	 * The value is refused with IllegalArgumentException naming the parameter.
	 */
	THROWERROR
}
