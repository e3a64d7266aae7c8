/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

public interface ResourceInfo {
	String getName();

	String getTitle();

	String getDescription();
}
