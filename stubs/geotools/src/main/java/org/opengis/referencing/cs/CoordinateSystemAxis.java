/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.referencing.cs;

/** An axis: its name, its direction (EAST, NORTH ...) and its unit, whose toString is its symbol. */
public interface CoordinateSystemAxis {
	String getAbbreviation();

	/**
	 * Returns a String here; GeoAPI returns an AxisDirection.
	 */
	String getDirection();

	Object getUnit();
}
