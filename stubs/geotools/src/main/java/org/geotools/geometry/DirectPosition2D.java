/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.geometry;

import java.awt.geom.Point2D;

import org.opengis.geometry.DirectPosition;

public class DirectPosition2D extends Point2D.Double implements DirectPosition {
	private static final long serialVersionUID = 1L;

	public DirectPosition2D() {
	}

	public DirectPosition2D(double x, double y) {
		super(x, y);
	}

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	public double getOrdinate(int dimension) {
		switch (dimension) {
		case 0:
			return x;
		case 1:
			return y;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(dimension));
		}
	}

	@Override
	public void setOrdinate(int dimension, double value) {
		switch (dimension) {
		case 0:
			x = value;
			break;
		case 1:
			y = value;
			break;
		default:
			throw new IndexOutOfBoundsException(String.valueOf(dimension));
		}
	}

	@Override
	public double[] getCoordinate() {
		return new double[] { x, y };
	}
}
