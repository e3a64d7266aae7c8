/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.datum;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.datum.PrimeMeridian;

/** DATUM["name", SPHEROID[...]] with the PRIMEM of the geographic CRS that holds it. */
public class DefaultGeodeticDatum extends AbstractIdentifiedObject implements GeodeticDatum {
	private final Element primeMeridian;

	public DefaultGeodeticDatum(Element datum, Element primeMeridian) {
		super(datum);
		this.primeMeridian = primeMeridian;
	}

	@Override
	public Ellipsoid getEllipsoid() {
		Element spheroid = element.child("SPHEROID");
		if (spheroid == null) {
			spheroid = element.child("ELLIPSOID");
		}
		return spheroid == null ? null : new DefaultEllipsoid(spheroid);
	}

	@Override
	public PrimeMeridian getPrimeMeridian() {
		Element greenwich = new Element("PRIMEM");
		greenwich.args.add(new Element.Quoted("Greenwich"));
		greenwich.args.add(0.0);
		return new DefaultPrimeMeridian(primeMeridian == null ? greenwich : primeMeridian);
	}
}
