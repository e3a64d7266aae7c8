/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.crs;

import org.geotools.referencing.CRS;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.crs.GeographicCRS;

public class DefaultGeographicCRS extends AbstractSingleCRS implements GeographicCRS {
	/** WGS 84 in longitude, latitude order. */
	public static final DefaultGeographicCRS WGS84 = CRS.wgs84();

	public DefaultGeographicCRS(Element element, org.locationtech.proj4j.CoordinateReferenceSystem proj4, boolean northEast) {
		super(element, proj4, northEast);
	}
}
