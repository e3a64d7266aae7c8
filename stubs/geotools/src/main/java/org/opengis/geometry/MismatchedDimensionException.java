/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.geometry;

public class MismatchedDimensionException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public MismatchedDimensionException(String message) {
		super(message);
	}
}
