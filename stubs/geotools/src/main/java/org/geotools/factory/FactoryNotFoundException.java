/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.factory;

public class FactoryNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FactoryNotFoundException(String message) {
		super(message);
	}
}
