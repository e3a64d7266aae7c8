/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.cs;

import java.util.List;

import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;

public class DefaultCoordinateSystem implements CoordinateSystem {
	private final List<CoordinateSystemAxis> axes;

	/**
	 * Keeps the caller's list as given; GeoTools copies the axes.
	 */
	public DefaultCoordinateSystem(List<CoordinateSystemAxis> axes) {
		this.axes = axes;
	}

	@Override
	public int getDimension() {
		return axes.size();
	}

	@Override
	public CoordinateSystemAxis getAxis(int dimension) {
		return axes.get(dimension);
	}
}
