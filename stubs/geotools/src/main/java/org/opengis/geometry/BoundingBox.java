/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.geometry;

public interface BoundingBox extends Envelope {
	double getMinX();

	double getMaxX();

	double getMinY();

	double getMaxY();

	double getWidth();

	double getHeight();

	boolean isEmpty();
}
