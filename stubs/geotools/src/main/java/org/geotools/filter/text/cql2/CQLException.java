/*
 * Stand-in for GeoTools (GT 19 era) ECQL, which no reachable registry serves. Written from the
 * server's callers: the filter text they build parses into the filters of org.geotools.filter.
 */
package org.geotools.filter.text.cql2;

/**
 * Extends Exception, unlike GeoTools' ParseException.
 */
public class CQLException extends Exception {
	private static final long serialVersionUID = 1L;

	public CQLException(String message) {
		super(message);
	}

	public CQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
