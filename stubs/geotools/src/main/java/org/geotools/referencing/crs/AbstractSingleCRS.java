/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.crs;

import java.util.ArrayList;
import java.util.List;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.cs.DefaultCoordinateSystem;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.wkt.Element;
import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.datum.Datum;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;

/**
 * A coordinate reference system read from its WKT, with the proj4j system that transforms its
 * coordinates and its axis order (east-north, or north-east as EPSG orders geographic systems).
 */
public abstract class AbstractSingleCRS extends AbstractIdentifiedObject implements CoordinateReferenceSystem {
	private final org.locationtech.proj4j.CoordinateReferenceSystem proj4;
	private final boolean northEast;

	protected AbstractSingleCRS(Element element, org.locationtech.proj4j.CoordinateReferenceSystem proj4, boolean northEast) {
		super(element);
		this.proj4 = proj4;
		this.northEast = northEast;
	}

	public org.locationtech.proj4j.CoordinateReferenceSystem getProj4() {
		return proj4;
	}

	public boolean isNorthEast() {
		return northEast;
	}

	public Element getElement() {
		return element;
	}

	/** The GEOGCS element holding the datum: this one, or the base of a projected system. */
	protected Element geographicElement() {
		Element geogcs = element.child("GEOGCS");
		return geogcs == null ? element : geogcs;
	}

	public Datum getDatum() {
		Element geogcs = geographicElement();
		Element datum = geogcs.child("DATUM");
		return datum == null ? null : new DefaultGeodeticDatum(datum, geogcs.child("PRIMEM"));
	}

	public ReferenceIdentifier getIdentifier(Citation authority) {
		for (ReferenceIdentifier identifier : getIdentifiers()) {
			if (identifier.getCodeSpace() != null && identifier.getCodeSpace().equalsIgnoreCase(authority.getTitle())) {
				return identifier;
			}
		}
		return null;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		Element unitElement = element.child("UNIT");
		DefaultCoordinateSystemAxis.Unit unit = unitElement == null ? null
				: new DefaultCoordinateSystemAxis.Unit(unitElement.name(), unitElement.number(0));
		List<CoordinateSystemAxis> axes = new ArrayList<CoordinateSystemAxis>();
		boolean geographic = "GEOGCS".equals(element.keyword);
		axes.add(new DefaultCoordinateSystemAxis(geographic ? "Lon" : "E", "EAST", unit));
		axes.add(new DefaultCoordinateSystemAxis(geographic ? "Lat" : "N", "NORTH", unit));
		if (northEast) {
			axes.add(axes.remove(0));
		}
		return new DefaultCoordinateSystem(axes);
	}

	/**
	 * Compares two systems. Without metadata, only what places coordinates counts: the kind of
	 * system, the axis order, the ellipsoid, the prime meridian and the projection.
	 */
	public boolean equals(Object object, boolean compareMetadata) {
		if (!(object instanceof AbstractSingleCRS) || object.getClass() != getClass()) {
			return false;
		}
		AbstractSingleCRS that = (AbstractSingleCRS) object;
		if (compareMetadata) {
			return northEast == that.northEast && element.format().equals(that.element.format());
		}
		if (northEast != that.northEast) {
			return false;
		}
		Datum datum = getDatum();
		Datum otherDatum = that.getDatum();
		if (datum instanceof GeodeticDatum && otherDatum instanceof GeodeticDatum) {
			Ellipsoid ellipsoid = ((GeodeticDatum) datum).getEllipsoid();
			Ellipsoid otherEllipsoid = ((GeodeticDatum) otherDatum).getEllipsoid();
			if (ellipsoid == null || otherEllipsoid == null
					|| !close(ellipsoid.getSemiMajorAxis(), otherEllipsoid.getSemiMajorAxis())
					|| !close(ellipsoid.getInverseFlattening(), otherEllipsoid.getInverseFlattening())
					|| !close(((GeodeticDatum) datum).getPrimeMeridian().getGreenwichLongitude(),
							((GeodeticDatum) otherDatum).getPrimeMeridian().getGreenwichLongitude())) {
				return false;
			}
		} else if (datum != null || otherDatum != null) {
			return false;
		}
		return sameConversion(that);
	}

	protected boolean sameConversion(AbstractSingleCRS that) {
		return true;
	}

	static boolean close(double a, double b) {
		return a == b || Math.abs(a - b) <= 1e-9 * Math.max(1, Math.abs(a));
	}

	@Override
	public boolean equals(Object object) {
		return equals(object, true);
	}

	@Override
	public int hashCode() {
		return element.format().hashCode();
	}

	@Override
	public String toWKT() {
		if (!northEast) {
			return element.format();
		}
		Element swapped = new Element(element.keyword);
		swapped.args.addAll(element.args);
		List<Integer> axes = new ArrayList<Integer>();
		for (int i = 0; i < swapped.args.size(); i++) {
			Object arg = swapped.args.get(i);
			if (arg instanceof Element && "AXIS".equals(((Element) arg).keyword)) {
				axes.add(i);
			}
		}
		if (axes.size() == 2) {
			Object first = swapped.args.get(axes.get(0));
			swapped.args.set(axes.get(0), swapped.args.get(axes.get(1)));
			swapped.args.set(axes.get(1), first);
		}
		return swapped.format();
	}
}
