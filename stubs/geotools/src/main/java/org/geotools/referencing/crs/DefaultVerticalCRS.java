/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.crs;

import org.geotools.referencing.wkt.Element;

public class DefaultVerticalCRS extends AbstractSingleCRS {
	public DefaultVerticalCRS(Element element) {
		super(element, null, false);
	}
}
