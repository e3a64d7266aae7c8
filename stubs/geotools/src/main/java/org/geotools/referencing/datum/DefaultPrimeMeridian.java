/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.datum;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.datum.PrimeMeridian;

/** PRIMEM["name", longitude from Greenwich]. */
public class DefaultPrimeMeridian extends AbstractIdentifiedObject implements PrimeMeridian {
	public DefaultPrimeMeridian(Element element) {
		super(element);
	}

	@Override
	public double getGreenwichLongitude() {
		double longitude = element.number(0);
		return Double.isNaN(longitude) ? 0 : longitude;
	}
}
