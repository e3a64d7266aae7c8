/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.datum;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.datum.Ellipsoid;

/** SPHEROID["name", semi-major axis, inverse flattening]. */
public class DefaultEllipsoid extends AbstractIdentifiedObject implements Ellipsoid {
	public DefaultEllipsoid(Element element) {
		super(element);
	}

	@Override
	public double getSemiMajorAxis() {
		return element.number(0);
	}

	@Override
	public double getInverseFlattening() {
		double inverseFlattening = element.number(1);
		return inverseFlattening == 0 ? Double.POSITIVE_INFINITY : inverseFlattening;
	}
}
