/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.geometry;

public interface DirectPosition {
	int getDimension();

	double getOrdinate(int dimension) throws IndexOutOfBoundsException;

	void setOrdinate(int dimension, double value) throws IndexOutOfBoundsException;

	double[] getCoordinate();
}
