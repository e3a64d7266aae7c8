/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.geometry;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface Envelope {
	int getDimension();

	double getMinimum(int dimension) throws IndexOutOfBoundsException;

	double getMaximum(int dimension) throws IndexOutOfBoundsException;

	CoordinateReferenceSystem getCoordinateReferenceSystem();
}
